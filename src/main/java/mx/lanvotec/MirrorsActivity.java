/*
 * Lists the playable links (Enlace) for one movie and plays the chosen one. It requires the
 * "mirrors" and "movie" extras, plus "nombre" and "imagen" for casting, all of which MovieActivity
 * supplies. A tap plays the link on the local player when there is no cast session. Otherwise
 * VideoResolver resolves the link, the result is loaded on the cast device, and the expanded cast
 * controls open once the load succeeds.
 */
package mx.lanvotec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

import mx.lanvotec.adapter.MirrorAdapter;
import mx.lanvotec.cast.ExpandedControlsActivity;
import mx.lanvotec.model.Enlace;
import mx.lanvotec.model.Movie;
import mx.lanvotec.util.AppConstants;
import mx.lanvotec.util.VideoResolver;

public class MirrorsActivity extends ListActivity {


    private List<Enlace> enlaces;
    private Movie movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Selecciona una opci\u00f3n");

        // Both values come from the starting intent; the adapter and the click handler read these
        // fields.
        enlaces = getIntent().getParcelableArrayListExtra("mirrors");
        movie = getIntent().getParcelableExtra("movie");

        for (Enlace enlace : this.enlaces) {
        }

        MirrorAdapter adapter = new MirrorAdapter(this, enlaces);

        setListAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Enlace enlace = enlaces.get(position);

                CastSession castSession = null;

                // Any exception while reaching the shared cast context is printed and treated as
                // no session, so playback falls back to the local player.
                try {
                    castSession = CastContext.getSharedInstance(getApplicationContext()).getSessionManager().getCurrentCastSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a cast session the link is played locally
                if (castSession == null) {

                    // The chosen link becomes the movie's stream URL before the movie is handed to
                    // PlayerActivity as video on demand.
                    movie.streamUrl = enlace.url;
                    PlayerActivity.launch(MirrorsActivity.this, movie, PlayerActivity.PlaybackType.VOD);
                    finish();

                } else {

                    final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

                    // With a session but no remote media client, the tap does nothing.
                    if (remoteMediaClient != null) {

                        final ProgressDialog progress = ProgressDialog.show(AppConstants.appContext, "Cast", "Enviando...", true);
                        progress.setCancelable(true);
                        // Cancelling the progress dialog closes this screen.
                        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });

                        // VideoResolver turns the link into a media URI; only onSuccess sends
                        // anything to the cast device.
                        new VideoResolver(Uri.parse(enlace.url), new VideoResolver.ResolverListener() {
                            @Override
                            public void onSuccess(Uri uri) {

                                // Cast metadata takes its title and image from the "nombre" and
                                // "imagen" extras rather than from the movie object.
                                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                metadata.putString(MediaMetadata.KEY_TITLE, getIntent().getStringExtra("nombre"));
                                metadata.addImage(new WebImage(Uri.parse(getIntent().getStringExtra("imagen"))));

                                // The media is always declared as buffered video/mp4, whatever the
                                // resolved URI points to.
                                final MediaInfo mediaInfo = new MediaInfo.Builder(uri.toString())
                                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                        .setContentType("video/mp4")
                                        .setMetadata(metadata)
                                        .build();


                                remoteMediaClient.load(mediaInfo).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                    @Override
                                    public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                                        // The progress dialog closes on any result; only a
                                        // successful load opens ExpandedControlsActivity and
                                        // closes this screen, while a failed load leaves the list
                                        // open for another choice.
                                        progress.dismiss();

                                        Status status = mediaChannelResult.getStatus();
                                        if (status.isSuccess()) {

                                            Intent intent = new Intent(AppConstants.appContext, ExpandedControlsActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError() {

                                // A resolve failure shows the link_error dialog and finishes this
                                // activity.
                                progress.dismiss();

                                (new AlertDialog.Builder(MirrorsActivity.this)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setTitle(getString(R.string.link_error)).create().show();
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
