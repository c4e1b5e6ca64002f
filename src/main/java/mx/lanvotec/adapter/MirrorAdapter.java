/*
 * Renders each mirror link as a row with its quality text and a language flag image loaded by
 * Picasso. Rows are recycled through a holder kept in the view's tag, so views are looked up only
 * when a row is first inflated.
 */
package mx.lanvotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import mx.lanvotec.R;
import mx.lanvotec.model.Enlace;
import mx.lanvotec.util.AppConstants;

public final class MirrorAdapter extends ArrayAdapter<Enlace>{
    private Context context;
    private List<Enlace> mirrors = new ArrayList<>();

    public MirrorAdapter(Context context, List<Enlace> objects) {
        // The resource id -1 is never used for inflating, because getView is overridden and
        // inflates R.layout.mirror itself.
        super(context, -1, objects);
        this.context = context;
        this.mirrors = objects;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MirrorHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mirror, parent, false);
            holder = new MirrorHolder();
            holder.quality = convertView.findViewById(R.id.calidad);
            holder.language = convertView.findViewById(R.id.lenguaje);
            convertView.setTag(holder);
        } else {
            holder = (MirrorHolder) convertView.getTag();
        }
        holder.link = mirrors.get(position);
        holder.quality.setText(holder.link.quality);
        // Language matching is exact: "Latino" and "Español" each get their own image, and any
        // other value, including a different case or spelling, gets the third one.
        if (holder.link.language.equals("Latino")) {
            Picasso.with(AppConstants.appContext).load("http://puu.sh/qlf8z/d12e34aa74.png").into(holder.language, null);
        } else if(holder.link.language.equals("Español")) {
            Picasso.with(AppConstants.appContext).load("http://puu.sh/qljfQ/53fe53d544.png").into(holder.language, null);
        } else {
            Picasso.with(AppConstants.appContext).load("http://puu.sh/qljf6/c85d0d8cf4.png").into(holder.language, null);
        }
        return convertView;
    }

    /**
     * Holds a row's views and the link it currently shows; link is set anew on every bind.
     */
    private final class MirrorHolder {
        TextView quality;
        ImageView language;
        Enlace link;
    }
}
