/*
 * Shows a list of folder paths in a ListView, names each row by its last path segment, colours the
 * selected path, and reports the tapped row's full path to a listener. The setters must supply the
 * list before the view is created, because the adapter and the click handler both index that same
 * list.
 */
package mobi.alriro.foodcamera.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mobi.alriro.foodcamera.R;

/**
 * The list of image folders, each shown by its last path segment, the selected one marked. A tap
 * hands the listener the list's own String for that folder.
 */
public class DirectoryFragment extends Fragment {

    private List<String> directoryList;
    /**
     * Compared with equals in getView and read again each time a row is bound; null marks no row.
     */
    private String selectedDirectory;
    private DirectoryListener listener;

    public static DirectoryFragment newInstance() {
        return new DirectoryFragment();
    }

    public void setDirectoryList(List<String> directoryList) {
        this.directoryList = directoryList;
    }

    public void setSelectedDirectory(String selectedDirectory) {
        this.selectedDirectory = selectedDirectory;
    }

    public void setListener(DirectoryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_directory, container, false);
        // Both colours are looked up once per view, not once per row.
        final int markColor = getResources().getColor(R.color.button_background);
        final int textColor = getResources().getColor(R.color.bar_text);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_directory, directoryList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The item layout's root must be a TextView, as ArrayAdapter requires when it is
                // given only a layout id.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                String path = getItem(position);
                // Shows the text after the last slash, so "/sdcard/DCIM/Camera" gives "Camera". A
                // path with no slash is shown whole, and a path ending in a slash shows as empty.
                textView.setText(path.substring(path.lastIndexOf("/") + 1));
                textView.setTextColor(path.equals(selectedDirectory) ? markColor : textColor);
                return textView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Hands over the full path from the list, not the shown name. A tap does
                    // nothing while no listener is set.
                    listener.onClickDirectory(directoryList.get(position));
                }
            }
        });
        return listView;
    }

    public interface DirectoryListener {
        void onClickDirectory(String dir);
    }
}
