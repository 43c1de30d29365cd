/*
 * Fills each navigation menu row from a ListViewItem, putting its icon and name into a menu_item
 * layout. Each new row keeps its two child views in a ViewItem stored as its tag, so reused rows
 * skip the lookups.
 */
package mapp.suntao.kr.msuntao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 네비게이션 Listview Adapter
 */
public class ListViewAdapter extends ArrayAdapter<ListViewItem> {

    Context context;

    /**
     * 생성자
     *
     * @param context
     * @param textviewResourceId
     * @param listViewItems
     */
    public ListViewAdapter(Context context, int textviewResourceId,
                           ArrayList<ListViewItem> listViewItems) {
        super(context, textviewResourceId, listViewItems);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //해당 위치의 뷰 재사용
        ViewItem viewItem = null;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // built once.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.menu_item, null);

            //viewitem 인스턴스 생성
            viewItem = new ViewItem();
            viewItem.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            viewItem.textView = (TextView) convertView.findViewById(R.id.textview);

            //뷰 아이템 설정
            convertView.setTag(viewItem);
        } else {
            // A recycled row already carries the holder set when it was first inflated.
            viewItem = (ViewItem) convertView.getTag();
        }

        //리스트 아이템 설정
        ListViewItem listViewItem = getItem(position);

        // Icon and text are set on every call, new or reused, so a recycled row never keeps the
        // previous item's data.
        viewItem.imageView.setImageResource(listViewItem.getIcon());
        viewItem.textView.setText(listViewItem.getName());

        return convertView;
    }

    //뷰아이템
    private class ViewItem {
        ImageView imageView;
        TextView textView;
    }
}
