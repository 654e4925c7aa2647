package phonegap.life_at_taichung2;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// to reduce the number of findViewById in getView() method of BaseAdapter.
// we keep the references of views in a container, and store the container in
// convertView's tag. ListView reuse this container so we could skip the calling
// of findViewById intensively.
public final class ListItemViewsContainer {
    public ImageView iconView;
    public URLImageView photoView;
    public TextView txtNum;
    public TextView txtTitle;
    public TextView txtSubtitle;
    public TextView txtTranslation;
    public RelativeLayout itemLayout;
    public Button btnTel;
    public Button btnAddress;
    public ImageView npIndicator;
    public ImageButton btnSound;
    /**
     * The row currently bound to these views; getView overwrites it each time the views are
     * reused.
     */
    public ListItem item;
}
