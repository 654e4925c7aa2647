/*
 * Binds a list of ListItem rows to a ListView and turns taps into phone calls, map screens, sound
 * playback or other activities. getView either inflates a new list_item_layout row and caches its
 * child views in a ListItemViewsContainer stored as the view's tag, or takes that container back
 * from a recycled view. Each item field then either fills a child view or shrinks it to zero
 * height or width. A branch that does not reset a view leaves the previous item's state on a
 * recycled row. Click handlers read their data from view tags set during binding, and the sound
 * and row handlers cast the adapter's context to LPGeneralActivity.
 */
package phonegap.life_at_taichung2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LPItemAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied, so changes to the caller's list show once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ListItem> listItemArr;
    private Context context;

    /**
     * context must be an LPGeneralActivity for sound and row taps, because their handlers cast it;
     * it also starts the call and map intents.
     */
    public LPItemAdapter(Context context, ArrayList<ListItem> _itemArr) {
        this.context = context;
        listItemArr = _itemArr;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listItemArr.size();
    }

    @Override
    public Object getItem(int position) {
        return listItemArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id moves when items are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem listItem = listItemArr.get(position);
        ListItemViewsContainer containerView = null;

        if (convertView == null) {
            containerView = new ListItemViewsContainer();

            // Inflated with a null parent, so the ListView's layout parameters are not applied to
            // the row's root.
            convertView = layoutInflater.inflate(R.layout.list_item_layout, null);

            containerView.iconView = (ImageView)convertView.findViewById(R.id.iconView);
            containerView.photoView = (URLImageView)convertView.findViewById(R.id.photoView);
            containerView.txtNum = (TextView)convertView.findViewById(R.id.txtNum);
            containerView.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
            containerView.txtSubtitle = (TextView)convertView.findViewById(R.id.txtSubtitle);
            containerView.txtTranslation = (TextView)convertView.findViewById(R.id.txtTranslation);
            containerView.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
            containerView.btnTel = (Button)convertView.findViewById(R.id.btnTel);
            containerView.btnAddress = (Button)convertView.findViewById(R.id.btnAddr);
            containerView.npIndicator = (ImageView)convertView.findViewById(R.id.npIndicator);
            containerView.btnSound = (ImageButton)convertView.findViewById(R.id.btnSound);

            convertView.setTag(containerView);
        } else {
            // The cast relies on each recycled view having been inflated by the branch above,
            // which sets this tag.
            containerView = (ListItemViewsContainer)convertView.getTag();
        }

        // Any exception while binding is logged and swallowed, and the row is returned partly
        // bound, still showing what the recycled view last held.
        try {
            String itemNumber = listItem.itemNumber;
            String title = listItem.title;
            String subtitle = listItem.subtitle;
            ListItem.ItemType itemType = listItem.itemType;

            // add our listItem to the container kept in the tag
            containerView.item = listItem;

            if (itemNumber != null) {
                containerView.txtNum.setText(itemNumber);
                containerView.txtNum.setTextColor(listItem.numColor);
            } else {
                // A null number clears the text but leaves whatever color the recycled row had.
                containerView.txtNum.setText("");
            }

            // A null title is hidden like an empty one. A shown title gets back the height that a
            // recycled row's hidden title lost.
            if (title != null && title.length() > 0) {
                containerView.txtTitle.setText(title);
                containerView.txtTitle.setMaxHeight(Integer.MAX_VALUE);
            } else {
                // hide it
                containerView.txtTitle.setHeight(0);
            }

            // Null and empty subtitles are both hidden by zeroing the height.
            if (subtitle == null) {
                containerView.txtSubtitle.setHeight(0);
            } else if (subtitle.length() == 0) {
                containerView.txtSubtitle.setHeight(0);
            } else {
                containerView.txtSubtitle.setText(subtitle);
                // subtitleLines is 2 unless the caller changed it after construction.
                containerView.txtSubtitle.setMaxLines(listItem.subtitleLines);
            }

            // Values of 0 or less mean no icon, and a recycled row's icon is cleared.
            if (listItem.iconId > 0) {
                containerView.iconView.setImageResource(listItem.iconId);
            } else {
                containerView.iconView.setImageDrawable(null);
            }

            if (listItem.imageUrl != null) {
                // The photo box is the smaller of a 4.5th of the screen width and 100 dp. For
                // example, at 1080 px and density 3: 1080 / 4.5 = 240 and 100 * 3 = 300, so
                // maxWidth is 240 and maxHeight is 240 * 2.2 = 528.
                int maxWidth = Math.min((int)(UITool.widthPixels / 4.5),
                                        (int)(100.f * UITool.density));
                int maxHeight = (int)(maxWidth * 2.2);
                containerView.photoView.setAdjustBound(maxWidth, maxHeight);
                containerView.photoView.setVisibility(View.VISIBLE);
                containerView.photoView.loadImageFromURL(listItem.imageUrl);
            } else {
                containerView.photoView.setVisibility(View.GONE);
            }

            if (itemType == ListItem.ItemType.ItemTypeGroupHeader) {
                containerView.itemLayout.setBackgroundColor(Color.BLACK);
                containerView.txtTitle.setTextColor(Color.WHITE);
                // Headers are at least 20 dp tall and normal rows 50 dp; adding 0.5 rounds to the
                // nearest pixel. At density 1.5, 20 * 1.5 + 0.5 = 30.5, which truncates to 30 px.
                containerView.itemLayout.setMinimumHeight((int)(20.f * UITool.density + 0.5f));
            } else {
                containerView.itemLayout.setBackgroundColor(Color.WHITE);
                containerView.txtTitle.setTextColor(Color.BLACK);
                containerView.itemLayout.setMinimumHeight((int)(50.f * UITool.density + 0.5f));
            }

            if (listItem.tel != null) {
                containerView.btnTel.setText(listItem.tel);
                // A 200 px cap lets the button show; the else branch collapses it with 0.
                containerView.btnTel.setMaxHeight(200);
                // The handler reads the number back from the tag when tapped.
                containerView.btnTel.setTag(listItem.tel);
                containerView.btnTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String targetTel = (String)view.getTag();
                        // Hash signs become commas and dashes are removed, so 04-2222-1234#56
                        // dials tel:0422221234,56.
                        String url = "tel:" + targetTel.replace("#", ",").replace("-", "");
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which needs the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                                   Uri.parse(url));
                        context.startActivity(intent);

                        Log.i("mydebug", "打電話到"+targetTel);
                    }
                });
            } else {
                // hide it
                containerView.btnTel.setText("");
                containerView.btnTel.setMaxHeight(0);
            }

            if (listItem.address != null) {
                containerView.btnAddress.setText(listItem.address);
                containerView.btnAddress.setMaxHeight(200);
                // The tag is the item's targetParams map, which ListItem's constructors start out
                // as an empty map.
                containerView.btnAddress.setTag(listItem.targetParams);
                containerView.btnAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, Object> params = (HashMap<String, Object>)view.getTag();
                        // Without a location entry the tap does nothing; the entry must be a map
                        // holding Double values under longitude and latitude, or the unboxing
                        // throws.
                        if (params.containsKey("location")) {
                            HashMap<String, Double> locDict = (HashMap<String, Double>)params.get("location");
                            double longitude = locDict.get("longitude").doubleValue();
                            double latitude = locDict.get("latitude").doubleValue();

                            // The empty provider name is fine here because the Location only
                            // carries coordinates to MapActivity, which reads it from the location
                            // extra.
                            Location targetLoc = new Location("");
                            targetLoc.setLongitude(longitude);
                            targetLoc.setLatitude(latitude);

                            Intent intent = new Intent(context, MapActivity.class);
                            intent.putExtra("location", targetLoc);
                            context.startActivity(intent);

                            Log.i("mydebug", "show map(" + longitude + ", " + latitude + ")");
                        }
                    }
                });
            } else {
                // hide it
                containerView.btnAddress.setText("");
                containerView.btnAddress.setMaxHeight(0);
            }

            if (listItem.translation != null) {
                containerView.txtTranslation.setText(listItem.translation);
                containerView.txtTranslation.setMaxHeight(200);
            } else {
                containerView.txtTranslation.setText("");
                containerView.txtTranslation.setMaxHeight(0);
            }

            if (listItem.targetType == ListItem.TargetType.TargetTypeNone) {
                // The next-page indicator shows only for items that lead somewhere; a max width of
                // 0 collapses it.
                containerView.npIndicator.setMaxWidth(0);
            } else {
                containerView.npIndicator.setMaxWidth(200);
            }

            if (listItem.soundFileName != null) {
                // The sound button is capped at 32 dp, for example 64 px at density 2; 0 collapses
                // it in the else branch.
                containerView.btnSound.setMaxWidth((int)(32.f * UITool.density));
                containerView.btnSound.setTag(listItem.soundFileName);
                containerView.btnSound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String mp3FileName = (String)view.getTag();
                        // This cast throws if the adapter was built with any other kind of
                        // context.
                        LPGeneralActivity lpActivity = (LPGeneralActivity)context;
                        lpActivity.playMP3(mp3FileName);

                        Log.d("mydebug", "click on btnSound");
                    }
                });
            } else {
                containerView.btnSound.setMaxWidth(0);
            }

            // A new listener replaces the previous one on every bind; TargetTypeNone and
            // TargetTypeMap match no branch, so tapping those rows only logs.
            ItemOnClickListener itemClickListener = new ItemOnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("mydebug", "item click " + itemData.targetType);
                    LPGeneralActivity activity = (LPGeneralActivity)context;
                    if (itemData.targetType == ListItem.TargetType.TargetTypeLP) {
                        Intent intent = new Intent(activity, LPGeneralActivity.class);
                        // Target screens are passed by ordinal, so the receiver maps the int back
                        // through the enum's declaration order.
                        intent.putExtra("LPType", itemData.targetLPType.ordinal());
                        intent.putExtra("params", itemData.targetParams);
                        activity.startActivity(intent);
                    } else if (itemData.targetType == ListItem.TargetType.TargetTypeCP) {
                        Intent intent = new Intent(activity, CPGeneralActivity.class);
                        intent.putExtra("CPType", itemData.targetCPType.ordinal());
                        intent.putExtra("params", itemData.targetParams);
                        activity.startActivity(intent);
                    } else if (itemData.targetType == ListItem.TargetType.TargetTypeTHSR) {
                        Intent intent = new Intent(activity, THSRQueryActivity.class);
                        activity.startActivity(intent);
                    } else if (itemData.targetType == ListItem.TargetType.TargetTypeTRA) {
                        Intent intent = new Intent(activity, TRAQueryActivity.class);
                        activity.startActivity(intent);
                    }
                }
            };
            // The item is attached after the listener is created; onClick reads itemData only when
            // tapped.
            itemClickListener.itemData = listItem;
            containerView.itemLayout.setOnClickListener(itemClickListener);
        } catch (Exception ex) {
            Log.d("mydebug", "crash in getView:" + ex.toString());
        }

        return convertView;
    }
}
