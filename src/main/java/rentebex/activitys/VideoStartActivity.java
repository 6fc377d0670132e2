/*
 * Plays a video bundled as a raw resource as a startup clip, then hands over to the game activity.
 * The skip button is made visible three seconds after creation. Tapping it and letting the clip
 * finish both record k_show_startvideo as shown. Both paths then, after a 500 ms delay, finish
 * this screen and call IntroductoryPagesActivity.launchActivity with the KENG_ACTIVITY config
 * value.
 */
package rentebex.activitys;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.VideoView;

import rentebex.baseframe.kengsdk.R;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

/**
 * 视频启动界面
 * 在点击跳过或播放完成后关闭并启动游戏主活动
 */
public class VideoStartActivity extends BaseActivity {

    private VideoView videoView;// 播放视频的控件
    private TextView skipButton;// 跳转按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_startvideo);
        Logger.log("进入启动视频播放");
        // 继续查找视频的容器
        videoView = (VideoView) findViewById(R.id.keng_startvideo);
        Logger.log("输出当前videoview对象：" + videoView);
        // 设置播放内容,这个播放资源是R中的
        videoView.setVideoURI(Uri.parse("android.resource://"
                + AppContext.getContext().getPackageName() + "/"
                + R.raw.keng_startvideo));
        // 开始播放
        videoView.start();

        // 跳过按钮
        skipButton = (TextView) findViewById(R.id.keng_videoskip);

        // 进入界面三秒后显示
        skipButton.bringToFront();
        // bringToFront keeps the skip text drawn above the video view. The no-argument Handler
        // posts to the thread running onCreate, so the visibility change 3000 ms later happens on
        // the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                skipButton.setVisibility(View.VISIBLE);
            }
        }, 1000 * 3);
        // 绑定事件
        skipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button first stops further taps from queueing a second delayed
                // finish and launch.
                v.setEnabled(false);
                videoView.stopPlayback();
                // 记录启动视频已显示
                PrefsStore.putValue("k_show_startvideo",
                        "showed");
                // 设置跳转
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs 500 ms after the tap: this screen is finished before the next
                        // activity is launched.
                        finish();
                        // 进入功能层
                        IntroductoryPagesActivity.launchActivity(AppContext
                                .getConfigValue("KENG_ACTIVITY", ""));
                    }
                }, 500L);

            }
        });

        // 播放完成后自动跳转
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                // Completion repeats the skip path's flag write and delayed launch, without the
                // stopPlayback call, since playback has already ended.
                PrefsStore.putValue("k_show_startvideo",
                        "showed");
                // 设置跳转
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        // 进入功能层
                        IntroductoryPagesActivity.launchActivity(AppContext
                                .getConfigValue("KENG_ACTIVITY", ""));
                    }
                }, 500L);

            }
        });
    }
}
