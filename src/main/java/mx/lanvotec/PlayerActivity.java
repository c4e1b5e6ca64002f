package mx.lanvotec;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import mx.lanvotec.model.Episode;
import mx.lanvotec.model.Movie;
import mx.lanvotec.model.Stream;
import mx.lanvotec.util.AppConstants;
import mx.lanvotec.util.VideoResolver;

/**
 * Plays a channel as it is, or a VOD link once VideoResolver has found its video.
 */
public class PlayerActivity extends AppCompatActivity {

    public enum PlaybackType { STREAMING, VOD }

    private VideoView videoView;

    public static void launch(Context context, Stream stream, PlaybackType type, int position) {
        context.startActivity(intent(context, type, stream.name, stream.url).putExtra("position", position));
    }

    public static void launch(Context context, Episode episode, PlaybackType type) {
        context.startActivity(intent(context, type, episode.title, episode.url).putExtra("referer", episode.referer));
    }

    public static void launch(Context context, Movie movie, PlaybackType type) {
        context.startActivity(intent(context, type, movie.title, movie.streamUrl));
    }

    private static Intent intent(Context context, PlaybackType type, String title, String url) {
        return new Intent(context, PlayerActivity.class)
                .putExtra("type", type)
                .putExtra("title", title)
                .putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        setTitle(getIntent().getStringExtra("title"));

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));

        String url = getIntent().getStringExtra("url");
        final Map<String, String> headers = new HashMap<>();

        if (getIntent().getSerializableExtra("type") == PlaybackType.STREAMING) {
            // The app's own host takes the app's parameters
            if (url.contains("http://app.mediaservice.example/"))
                url += "?" + AppConstants.urlParameters;
            play(Uri.parse(url), headers);
        } else {
            String referer = getIntent().getStringExtra("referer");
            if (referer != null) {
                headers.put("Referer", referer);
            }
            new VideoResolver(Uri.parse(url), new VideoResolver.ResolverListener() {
                @Override
                public void onSuccess(Uri uri) {
                    play(uri, headers);
                }

                @Override
                public void onError() {
                    Toast.makeText(PlayerActivity.this, R.string.link_error, Toast.LENGTH_LONG).show();
                    finish();
                }
            }, headers);
        }
    }

    private void play(Uri uri, Map<String, String> headers) {
        videoView.setVideoURI(uri, headers);
        videoView.start();
    }
}
