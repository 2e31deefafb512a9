/*
 * Stand-in for the game engine's side of WeGameNotifyGame's native entry points (in libqqgame,
 * which cannot be had here): each call the engine receives is logged through GLThread.log under
 * GLThread.TAG, e.g.
 *   onLoginNotify(0, 4, G_1A2B, G_1A2B, desktop_m_qk-2001-android-2001, pfkey, [8:9F3C..:0], login success(200))
 *   onShareNotify(0, 3, success)
 * Login: flag, platform, open_id, user_id, pf, pf_key, tokens, desc (desc last, since it may hold
 * commas); tokens as "[type:value:expiration|type:value:expiration]" ("[]" when none).
 */
package com.tencent.shadows;

import com.tencent.gles.GLThread;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WeGameNotifyGame.class)
public class ShadowWeGameNotifyGame {

	@Implementation
	protected static void onLoginNotify(LoginRet ret) {
		StringBuilder tokens = new StringBuilder("[");
		for (TokenRet tr : ret.token) {
			if (tokens.length() > 1) tokens.append('|');
			tokens.append(tr.type).append(':').append(tr.value).append(':').append(tr.expiration);
		}
		tokens.append(']');
		GLThread.log("onLoginNotify", ret.flag, ret.platform, ret.open_id, ret.user_id, ret.pf,
				ret.pf_key, tokens, ret.desc);
	}

	@Implementation
	protected static void onShareNotify(ShareRet ret) {
		GLThread.log("onShareNotify", ret.flag, ret.platform, ret.desc);
	}
}
