/*
 * Drives playback of one video on its own SurfaceView and reports each transition to native code
 * through GLThread.ufoVideoCallback. Surface creation prepares the player, onPrepared starts it,
 * and surface destruction saves the position, pauses and releases the player. The next
 * surfaceCreated builds a replacement player and swaps it into JNIInterface.mMediaPlayerVideo
 * under the same video id. mPaused, mCompleted and mCurrentPosition carry state across these
 * callbacks, and completion or error removes both the view and the map entry.
 */
package com.tencent.jni;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;

class MyVideoCallback implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, 
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, 
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener
{
    /**
     * Replaced by a fresh instance on resume and set to null after completion or error.
     */
    private MyVideoMediaPlayer      mMediaPlayer    = null;
    private ActivityMain            mActivity       = null;

    private SurfaceView             mSurfaceView    = null;
    /**
     * Set when the surface goes before the video finishes; selects the resume path in
     * surfaceCreated and onPrepared, and is cleared by the restoring seek in onSeekComplete.
     */
    private boolean                 mPaused         = false;
    private boolean                 mCompleted      = false;
    /**
     * Playback position in milliseconds, saved in surfaceDestroyed and sought to once the rebuilt
     * player is prepared.
     */
    private int                     mCurrentPosition= 0;

    public MyVideoCallback(ActivityMain _activity, SurfaceView surfaceview, MyVideoMediaPlayer mediaPlayer)
    {
        mMediaPlayer        = mediaPlayer;
        mActivity           = _activity;
        mSurfaceView        = surfaceview;
        mPaused             = false;
        mCompleted          = false;
        mCurrentPosition    = 0;
        mSurfaceView.setClickable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int iWidth = dm.widthPixels;
        int iHeight = dm.heightPixels;
        // Fixes the buffer at the full display size, such as 1080 by 1920, whatever size the view
        // is laid out at.
        holder.setFixedSize(iWidth, iHeight);

        // The video surface is placed above the GL surface while it exists, and surfaceDestroyed
        // reverses the order.
        mSurfaceView.setZOrderMediaOverlay(true);
        mActivity.getGLSurfaceView().setZOrderMediaOverlay(false);

        if (mMediaPlayer != null)
        {
            // The previous player was reset and released in surfaceDestroyed, so it cannot be
            // prepared again; a new one is built from its stored volume, loop mode, path and id.
            if (mPaused == true && mCompleted == false)
            {
                Log.e("111111111", "surfaceCreated by resumed");

                MyVideoMediaPlayer _mediaPlayer = new MyVideoMediaPlayer();
                _mediaPlayer.mSurfaceView = mSurfaceView;
                _mediaPlayer.setVolume(mMediaPlayer.getVolumeLeft(), mMediaPlayer.getVolumeRight());
                _mediaPlayer.setCircleMode(mMediaPlayer.getCirleMode());
                _mediaPlayer.setFilePathOrUri(mActivity, mMediaPlayer.getFilePathOrUri());
                _mediaPlayer.setVideoId(mMediaPlayer.getVideoId());

                // 处理视频map
                mActivity.getJNIInterface().mMediaPlayerVideo.remove(mMediaPlayer.getVideoId());
                // Replacing the map entry makes lookups by video id reach the new player rather
                // than the released one.
                mActivity.getJNIInterface().mMediaPlayerVideo.put(mMediaPlayer.getVideoId(), _mediaPlayer);

                mMediaPlayer = _mediaPlayer;

                mMediaPlayer.prepareAsync();
                // VIDEO_RESUME is sent as soon as preparation is requested, before playback has
                // actually restarted.
                GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_RESUME);
            }
            else
            {
                Log.e("111111111", "surfaceCreated by start");
                mMediaPlayer.prepareAsync();
            }

            // MediaPlayer posts its callbacks to the looper thread, so listeners attached here,
            // after prepareAsync, are in place before onPrepared can run.
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mSurfaceView.setZOrderMediaOverlay(false);
        mActivity.getGLSurfaceView().setZOrderMediaOverlay(true);

        if (mMediaPlayer != null)
        {
            if (mCompleted == false)
            {
                Log.e("111111111", "surfaceDestroyed by paused");

                // The position is read before pausing so that onPrepared of the rebuilt player can
                // seek back to it.
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
                // ufoVideoStop stops the player before its view goes, and a stopped player
                // cannot be paused.
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.pause();
                mPaused = true;

                GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_PAUSE);
            }
            else
            {
                Log.e("111111111", "surfaceDestroyed by completed");
            }

            // Whether paused or finished, the player is reset and released whenever the surface
            // goes, which is why resuming needs a new instance.
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        if (mMediaPlayer != null)
        {
            Log.e("111111111", "onPrepared");
            mMediaPlayer.setLooping(mMediaPlayer.getCirleMode());

            // On resume, start then seekTo restores the saved position; VIDEO_START is not sent
            // because VIDEO_RESUME was already reported.
            if (mPaused == true)
            {
                mMediaPlayer.start();
                mMediaPlayer.seekTo(mCurrentPosition);
            }
            else
            {
                mMediaPlayer.start();
                GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_START);  
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        Log.e("111111111", "onBufferingUpdate");  // no usage
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Log.e("111111111", "onCompletion");

        // Set before removeView, because surfaceDestroyed runs during that call and must take the
        // completed branch.
        mCompleted = true;

        // Removing the view destroys its surface at once; surfaceDestroyed sees mCompleted, so it
        // only resets and releases the player, and mMediaPlayer is nulled below.
        ViewGroup vp = (ViewGroup)(mSurfaceView.getParent());
        vp.removeView(mSurfaceView);

       GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_FINISH);
        mActivity.getJNIInterface().mMediaPlayerVideo.remove(mMediaPlayer.getVideoId());

       mMediaPlayer = null;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        Log.e("111111111", "onSeekComplete");

        // Any seek completion restarts playback; the restoring seek after resume only clears
        // mPaused, while any other seek reports VIDEO_REPEAT.
        mMediaPlayer.start();

        if (mPaused == true)
        {
            mPaused = false;
        }
        else
        {
            GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_REPEAT);  
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Log.e("MyVideoCallback::onError", "onError what = " + what + ", extra = " + extra);

        // The error is reported and the map entry dropped while mMediaPlayer is still set, since
        // both read its video id.
        GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_ERROR);
        mActivity.getJNIInterface().mMediaPlayerVideo.remove(mMediaPlayer.getVideoId());

        // A failed video is finished too: removing the view destroys the surface at once, and
        // surfaceDestroyed must not query or pause the failed player nor report a pause.
        mCompleted = true;
        ViewGroup vp = (ViewGroup)(mSurfaceView.getParent());
        vp.removeView(mSurfaceView);

        if (mMediaPlayer != null)
        {
            mMediaPlayer = null;
        }

        // The error is handled here, so MediaPlayer must not call onCompletion after it.
        return true;
    }
}
