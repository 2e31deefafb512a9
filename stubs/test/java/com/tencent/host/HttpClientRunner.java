/*
 * The host's part (Robolectric): a phone's boot class path holds one whole org.apache.http, while
 * Robolectric's android-all holds only a few of its classes (SSLSocketFactory among them), which do
 * not fit the app's httpclient 4.5: its https scheme fails with IncompatibleClassChangeError. This
 * runner leaves the whole package to httpclient, which the pom lists before android-all.
 */
package com.tencent.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HttpClientRunner extends RobolectricTestRunner {
	public HttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
