/*
 * Feeds the app list view from ContentValues rows that hold "package" and "name". appsOriginal is
 * always the list passed in, while appsDuplicate is the list on display: it starts as that same
 * instance and each filter result replaces it. The count, items and views come from appsDuplicate,
 * but filtering always scans appsOriginal. Each row shows the package's icon and its label, except
 * the "Show All Apps" row, which gets text only.
 */
package navi.android.binary;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends BaseAdapter implements Filterable{

    List<ContentValues> appsDuplicate, appsOriginal;
    LayoutInflater lf;
    PackageManager pm;

    AppsAdapter(Context context, List<ContentValues> apps){
        appsOriginal = apps;
        // Both fields point at the caller's list, so until the first filter runs, items the caller
        // adds show up directly.
        appsDuplicate = apps;
        lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return appsDuplicate.size();
    }

    @Override
    public Object getItem(int i) {
        return appsDuplicate.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the filter changes the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup gp) {
        ViewHolder vh;
        // Only a new row inflates the layout and looks up its child views; a recycled row reuses
        // the holder stored in its tag.
        if(view == null){
            vh = new ViewHolder();
            view = lf.inflate(R.layout.list_item, null);
            vh.iv = view.findViewById(R.id.iv_icon);
            vh.tv1 = view.findViewById(R.id.tv_title);
            vh.tv2 = view.findViewById(R.id.tv_subtitle);
            view.setTag(vh);
        }

        vh = (ViewHolder) view.getTag();
        try {
            String packName = appsDuplicate.get(position).getAsString("package");
            // The extra row has no real package, so the icon lookup is skipped and any recycled
            // icon is cleared.
            if(packName.equals("Show All Apps")) {
                vh.iv.setImageDrawable(null);
                vh.tv1.setText("Show All Apps");
            }
            else {
                // Throws if the package is no longer installed. The row then shows its own name
                // with no icon, not what a recycled view showed before.
                ApplicationInfo ai = pm.getApplicationInfo(packName, 0);
                vh.iv.setImageDrawable(ai.loadIcon(pm));
                vh.tv1.setText(appsDuplicate.get(position).getAsString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            vh.iv.setImageDrawable(null);
            vh.tv1.setText(appsDuplicate.get(position).getAsString("name"));
        }
        return view;
    }

    class ViewHolder{
        TextView tv1, tv2;
        ImageView iv;
    }

    @Override
    public Filter getFilter() {
        return new AppsFilter();
    }

    class AppsFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence cs) {
            // The match is a case-insensitive substring test, so "ma" matches both "Maps" and
            // "Gmail". Empty text matches every row, which restores the full list, including "Show
            // All Apps".
            String lowerText = cs.toString().toLowerCase();
            FilterResults fr = new FilterResults();
            List<ContentValues> resultList = new ArrayList<>();
            for(ContentValues cv : appsOriginal){
                if(cv.getAsString("name").toLowerCase().contains(lowerText))
                    resultList.add(cv);
            }
            fr.values = resultList;
            fr.count = resultList.size();
            return fr;
        }

        @Override
        protected void publishResults(CharSequence cs, FilterResults fr) {
            // After this, appsDuplicate is a new list, so later additions to the caller's list do
            // not appear until the next filter pass.
            appsDuplicate = (List<ContentValues>) fr.values;
            notifyDataSetChanged();
        }
    }
}
