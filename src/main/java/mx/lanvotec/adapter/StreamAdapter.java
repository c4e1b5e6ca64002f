/*
 * Binds a list of Stream items to a RecyclerView and handles taps on each row. A tap either starts
 * local playback through PlayerActivity or, when a Cast session is active, loads the stream on the
 * remote device and, on success, opens the expanded controls. A tap on the favorite icon toggles a
 * row in the favoritos table through DatabaseHelper. filter and clearFilter rewrite the displayed
 * list in place and keep a copy of the full list in allStreams. The click handler uses that copy
 * to turn a filtered position back into a full-list position.
 */
package mx.lanvotec.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

import mx.lanvotec.AnalyticsApplication;
import mx.lanvotec.PlayerActivity;
import mx.lanvotec.R;
import mx.lanvotec.cast.ExpandedControlsActivity;
import mx.lanvotec.database.DatabaseHelper;
import mx.lanvotec.model.Stream;
import mx.lanvotec.util.AppConstants;

public final class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int viewMode = 1;
    /**
     * Id of the channel list whose favorites are edited. In list "0" a favorite is stored by
     * stream id; in any other list it is stored by stream name.
     */
    public String listId = "0";
    /**
     * Selects the stream2 row layout in onCreateViewHolder. When set, a tap that starts local
     * playback also finishes the hosting Activity. It must be set before rows are created to
     * change their layout.
     */
    public boolean compactLayout = false;
    /**
     * When false, onBindViewHolder hides the favorite icon instead of tinting it.
     */
    private boolean showFavoriteIcon = true;
    private Context context;
    private String searchQuery = "";
    /**
     * The list the RecyclerView shows. It is the same object the constructor received, so filter
     * and clearFilter clear and refill the caller's list.
     */
    private List<Stream> streams;
    /**
     * Set by filter and cleared by clearFilter once it restores the snapshot. While true, the
     * click handler remaps positions into allStreams.
     */
    private boolean filtered = false;
    /**
     * Snapshot of the unfiltered list. The first filter call takes it while it is empty, and it is
     * kept afterwards, so later filters search the full list rather than the last result.
     */
    List<Stream> allStreams = new ArrayList<>();

    /**
     * Holds one row's views plus the stream and position last bound to it. The listeners are wired
     * once here and read those fields at click time, so they follow whatever row the holder is
     * recycled for.
     */
    final class StreamViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoView;
        public ImageView favoriteView;
        public TextView titleView;
        public TextView subtitleView;

        public String streamId;
        public Stream stream;
        public int position;

        public StreamViewHolder(final View view) {
            super(view);
            this.titleView = view.findViewById(R.id.textView1);

            this.subtitleView = view.findViewById(R.id.textView2);

            this.logoView = view.findViewById(R.id.imageView1);
            // favoriteView can be null when the inflated layout has no imageView2. The listeners
            // below check for that.
            this.favoriteView = view.findViewById(R.id.imageView2);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // While filtered, position indexes the shorter list, so it is replaced by the
                    // index of the same stream id in allStreams. For example, if the filtered list
                    // holds only the stream at full-list index 3, bind gave position 0 and this
                    // loop yields 3. If no id matches, position stays 0.
                    if (filtered) {

                        position = 0;

                        String streamId = stream.id;
                        for (int i = 0; i < allStreams.size(); i++) {
                            if ( allStreams.get(i).id.equals(streamId) ) {
                                position = i;
                                break;
                            }
                        }
                    }

                    CastSession castSession = null;
                    // Any failure while getting the Cast context leaves castSession null, which
                    // falls through to local playback.
                    try {
                        castSession = CastContext.getSharedInstance(AppConstants.appContext).getSessionManager().getCurrentCastSession();
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }

                    if (castSession == null ) {    // El dispositivo no está vinculado a un dispositivo ChromeCast
                        PlayerActivity.launch(context, stream, PlayerActivity.PlaybackType.STREAMING, position );
                        // In the compact layout the hosting Activity is closed right after
                        // launching the player. This relies on context being an Activity.
                        if (compactLayout) {
                            if (context != null)
                                ((Activity)context).finish();
                        }
                    }
                    else {
                        // Indeterminate dialog that stays up until the load result arrives or the
                        // user cancels it.
                        final ProgressDialog progress = ProgressDialog.show(context, "ChromeCast", "Conectando...", true);
                        progress.setCancelable(true);

                        // For URLs on the media service host, the shared query parameters from
                        // AppConstants are appended before the stream is sent to the receiver.
                        String streamUrl = stream.url;

                        /**  Agregar HTTP parameters */
                        if (streamUrl.contains("http://app.mediaservice.example/"))
                            streamUrl += "?" + AppConstants.urlParameters;

                        // The title and logo given here are what the receiver can show for the
                        // stream.
                        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
                        metadata.putString(MediaMetadata.KEY_TITLE, stream.name);
                        metadata.addImage(new WebImage(Uri.parse(stream.logoUrl)));

                        // The stream is described as live, with the HLS playlist MIME type.
                        MediaInfo mediaInfo = new MediaInfo.Builder(streamUrl)
                                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                .setContentType("application/x-mpegURL")
                                .setMetadata(metadata)
                                .build();

                        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

                        // Without a remote client nothing can be loaded, so the dialog is
                        // dismissed and the tap ends here.
                        if (remoteMediaClient == null) {
                            progress.dismiss();
                            return;
                        }
                        remoteMediaClient.load(mediaInfo)
                                .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                    @Override
                                    public final void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                                        progress.dismiss();
                                        // Expanded controls open only after the receiver reports a
                                        // successful load. On failure the dialog simply closes.
                                        if (!mediaChannelResult.getStatus().isSuccess()) {
                                            return;
                                        }
                                        Intent intent = new Intent(context, ExpandedControlsActivity.class);
                                        context.startActivity(intent);
                                    }
                                });
                    }
                }
            });

            // A long press acts like tapping the favorite icon and returns true to consume the
            // event. Without an icon it returns false, so the press is not consumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (favoriteView != null) {
                        favoriteView.performClick();
                        return true;
                    }
                    return false;
                }
            });


            if (favoriteView != null) {
                favoriteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Animaciones de Favoritos -----------------------------------------------------------------
                        AlphaAnimation logoAnimation = new AlphaAnimation(0.1f, 1.0f);
                        // The icon fades from 10% to full opacity over 500 ms as visual feedback
                        // for the toggle.
                        logoAnimation.setDuration(500);

                        AnimationSet animation = new AnimationSet(false);
                        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(750);
                        rotate.setFillAfter(true);

                        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(500);
                        animation.addAnimation(logoAnimation);
                        favoriteView.startAnimation(logoAnimation);

                        String streamId;
                        DatabaseHelper db = DatabaseHelper.getInstance(context);

                        // Removing a favorite flips the in-memory flag, restores the light tint,
                        // and deletes every matching row for this list and key.
                        if (stream.favorite) {     //  ELIMINAR de favoritos

                            stream.favorite = false;
                            favoriteView.setColorFilter( ContextCompat.getColor(context, R.color.colorPrimaryLightTransparent1) );

                            String stream_id = listId.equals("0") ? stream.id : stream.name ;   /** En listas distintas de "0" los favoritos usan el nombre del stream en lugar de su id **/
                            db.database.delete("favoritos", "lista_id=? and stream_id=?", new String[]{listId, stream_id});

                        }
                        else {              //  AGREGAR a favoritos

                            stream.favorite = true;
                            favoriteView.setColorFilter( ContextCompat.getColor(context, R.color.colorAccent) );

                            String stream_id = listId.equals("0") ? stream.id : stream.name ;    /** En listas distintas de "0" los favoritos usan el nombre del stream en lugar de su id **/

                            // The favoritos table has no uniqueness constraint, so an existing row
                            // is looked up first to avoid inserting a duplicate.
                            String searchQuery = "SELECT stream_id FROM favoritos WHERE lista_id=? AND stream_id=?";

                            streamId = "";
                            Cursor cursor = db.database.rawQuery(searchQuery, new String[]{listId, stream_id});
                            // streamId stays empty when no row matches, and that empty value is
                            // what triggers the insert below.
                            if (cursor.moveToFirst()) {
                                streamId = cursor.getString(0);
                            }
                            cursor.close();

                            if (streamId.isEmpty()) {   // agregar a favoritos si aún no existe
                                ContentValues favoritoValues = new ContentValues();
                                favoritoValues.put("stream_id", stream_id);
                                favoritoValues.put("lista_id", listId);
                                db.database.insert("favoritos", null, favoritoValues);
                            }
                        }

                        ((AnalyticsApplication) context.getApplicationContext()).getTracker()
                                .send(new HitBuilders.EventBuilder().setCategory("Botones").setAction("Favoritos").build());

                    }});
            }


        }
    }



    /**
     * Keeps the given list by reference; the adapter reads and mutates it directly.
     */
    public StreamAdapter(final Context context, final List<Stream> streams) {
        this.streams = streams;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The layout is chosen at inflate time from compactLayout, so changing the flag affects
        // only holders created afterwards.
        View view = compactLayout ?
                LayoutInflater.from(this.context).inflate(R.layout.stream2, parent, false) :
                LayoutInflater.from(this.context).inflate(R.layout.stream, parent, false);
        return new StreamViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // position indexes the current, possibly filtered, streams list.
        final Stream stream = streams.get(position);

        final StreamViewHolder viewHolder = (StreamViewHolder) holder;

        // Storing stream and position on the holder lets listeners created once per holder act on
        // the row currently bound.
        viewHolder.position = position;
        viewHolder.stream = stream;
        viewHolder.streamId = stream.id;
        viewHolder.titleView.setText(stream.name);
        viewHolder.subtitleView.setText(stream.subtitle);

        // The tint mirrors stream.favorite: accent color for favorites, translucent light primary
        // otherwise.
        if (showFavoriteIcon) {
            if (viewHolder.favoriteView != null) {
                if (stream.favorite) {
                    viewHolder.favoriteView.setColorFilter( ContextCompat.getColor(this.context, R.color.colorAccent) );
                }
                else {
                    viewHolder.favoriteView.setColorFilter( ContextCompat.getColor(this.context, R.color.colorPrimaryLightTransparent1) );
                }
                viewHolder.favoriteView.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.favoriteView.setVisibility(View.GONE);
        }

        // The selected state lets the subtitle marquee-scroll if its TextView is set up for
        // marquee.
        viewHolder.subtitleView.setSelected(true);

        // An empty logo URL shows the bundled logo drawable. Otherwise Picasso loads the image
        // asynchronously with no completion callback.
        if (stream.logoUrl.isEmpty()) {
            viewHolder.logoView.setImageResource(R.drawable.logo);
        }
        else Picasso.with(this.context).load(stream.logoUrl).into(viewHolder.logoView, null);
    }


    /**
     * Indexes the displayed list, so while filtered its indices differ from those in allStreams.
     */
    public final Stream getItem(final int index) {
        return this.streams.get(index);
    }

    @Override
    public final int getItemCount() {
        return this.streams.size();
    }

    /**
     * When a filter is active, this restores the full list from allStreams and returns true; it
     * returns false when no filter was active. If the snapshot is empty, the list is left as is
     * and filtered stays set.
     */
    public final boolean clearFilter() {    // Mostrar lista original sin filtro

        boolean result = false;
        if (filtered) {

            if (allStreams.size() > 0) {
                streams.clear();
                streams.addAll(allStreams);
                notifyDataSetChanged();
                filtered = false;
            }
            result = true;
        }

        return result;
    }

    /**
     * Keeps the streams whose name contains the query, ignoring case, searching the full snapshot.
     * An empty query matches every stream. For example, "tv" keeps "Canal TV" and drops "Radio".
     */
    public final void filter(String query) {

        if (allStreams.size() == 0)
            allStreams.addAll(this.streams);

        filtered = true;
        streams.clear();

        query = query.toLowerCase();
        for (Stream stream: allStreams) {
            if (stream.name.toLowerCase().contains(query)) {
                streams.add(stream);
            }
        }

        // Rows are removed and re-added in arbitrary places, so the whole list is refreshed.
        notifyDataSetChanged();
    }

}
