/*
 * Shows seasons as expandable groups with their episodes as children, and starts playback when an
 * episode row is tapped. Group rows show the season name and episode count, and child rows show
 * the episode title. A tap checks for a current cast session. Without one, the episode gets the
 * adapter's referer and image and opens in the local player. With one, VideoResolver first
 * resolves the episode URL and the result is loaded on the remote media client, with a progress
 * dialog open until that finishes.
 */
package mx.lanvotec.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

import mx.lanvotec.PlayerActivity;
import mx.lanvotec.R;
import mx.lanvotec.cast.ExpandedControlsActivity;
import mx.lanvotec.model.Episode;
import mx.lanvotec.model.Season;
import mx.lanvotec.util.VideoResolver;

public final class EpisodeAdapter extends BaseExpandableListAdapter {

    /**
     * This field is public and is read directly by getGroupCount, getChildrenCount and both view
     * methods, so changes to it show once the list refreshes.
     */
    public List<Season> groups;
    private LayoutInflater inflater;
    private String imageUrl;
    private String referer;
    private Context context;

    public EpisodeAdapter(Context ctx, List<Season> objects, String image, String ref) {
        context = ctx;
        groups = objects;
        imageUrl = image;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        referer = ref;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Returns null, as getGroup does; rows are built from groups directly, so nothing here
        // relies on these objects.
        return null;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Episode episode = groups.get(groupPosition).episodes.get(childPosition);
        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.episode, null);
        }

        TextView title = v.findViewById(R.id.textView1);
        title.setText(episode.title);

        // A new listener is set on every bind and captures this position's episode, so a recycled
        // row plays the episode it currently shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastSession castSession = null;
                // If the cast context cannot be obtained, the exception leaves castSession null and
                // playback falls back to the local player.
                try {
                    castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (castSession == null) {
                    // Writes the referer and image onto the shared Episode object before handing
                    // it to the player, so these values stay on that object afterwards.
                    episode.referer = referer;
                    episode.image = imageUrl;
                    PlayerActivity.launch(view.getContext(), episode, PlayerActivity.PlaybackType.VOD);
                } else {
                    final ProgressDialog progressDialog = ProgressDialog.show(context, "ChromeCast", "Conectando...", true);
                    // The dialog is closed by the load result, a link error, a missing media client
                    // or the user cancelling it.
                    progressDialog.setCancelable(true);


                    final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                    if (remoteMediaClient != null) {
                        // Resolves episode.url into a playable address asynchronously; only a
                        // success goes on to the cast load.
                        new VideoResolver(Uri.parse(episode.url), new VideoResolver.ResolverListener() {
                            @Override
                            public void onSuccess(final Uri video) {
                                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                metadata.putString(MediaMetadata.KEY_TITLE, episode.title);
                                metadata.addImage(new WebImage(Uri.parse(imageUrl)));
                                // The stream is always sent as buffered video/mp4, with the
                                // episode title and the adapter's image URL as metadata, whatever
                                // the resolved link points to.
                                final MediaInfo mediaInfo = new MediaInfo.Builder(video.toString())
                                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                        .setContentType("video/mp4")
                                        .setMetadata(metadata)
                                        .build();
                                remoteMediaClient.load(mediaInfo).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                    @Override
                                    public void onResult(RemoteMediaClient.MediaChannelResult result) {
                                        progressDialog.dismiss();
                                        Status status = result.getStatus();
                                        // The expanded controls screen opens only on a successful
                                        // load; a failed status just closes the dialog without a
                                        // message.
                                        if (status.isSuccess()) {
                                            context.startActivity(new Intent(context, ExpandedControlsActivity.class));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                progressDialog.dismiss();
                                Toast.makeText(context, R.string.link_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // A session without a media client cannot play anything, so the dialog is
                        // closed at once and nothing else happens.
                        progressDialog.dismiss();
                    }
                }
            }
        });
        return v;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).episodes.size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public final void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Every group id is 0 and hasStableIds is false, so the list cannot use ids to track
        // groups across changes.
        return 0;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.category, null);
        }

        TextView title = v.findViewById(R.id.textView1);
        TextView subtitle = v.findViewById(R.id.textView2);
        Season temporada = groups.get(groupPosition);
        title.setText(temporada.name);

        // For a season with 12 episodes, the subtitle reads "(12 Episodios)".
        subtitle.setText("(" + temporada.episodes.size() + " Episodios)");
        subtitle.setVisibility(View.VISIBLE);
        return v;

    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; playback is driven only by the click listener set on
        // each row in getChildView.
        return false;
    }
}
