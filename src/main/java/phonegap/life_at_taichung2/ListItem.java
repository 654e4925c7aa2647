/*
 * Holds the data for one list row as public fields that LPItemAdapter reads when binding. The two
 * constructors take a title and subtitle plus either an icon resource id or an image URL, and both
 * set the same defaults.
 */
package phonegap.life_at_taichung2;

import android.graphics.Color;
import android.location.Location;

import java.util.HashMap;

public class ListItem {
    enum ItemType {
        ItemTypeNormal,
        ItemTypeGroupHeader
    }

    enum TargetType {
        TargetTypeNone,
        TargetTypeLP,
        TargetTypeCP,
        TargetTypeMap,
        TargetTypeTHSR,
        TargetTypeTRA
    }
    
    public String itemNumber;
    /**
     * Used by the adapter only when itemNumber is set.
     */
    public int numColor = Color.BLACK;
    public String title;
    public String subtitle;
    public String iconName;
    public int iconId;
    public String imageUrl;
    public String address;
    public String translation;
    public String tel;
    public String soundFileName;
    public int subtitleLines;
    public ItemType itemType;
    public TargetType targetType;
    public HashMap<String, Object> targetParams;
    public LPGeneralActivity.LPType targetLPType;
    public CPGeneralActivity.CPType targetCPType;
    public Location targetLocation;

    /**
     * An iconId of 0 or less makes the adapter show no icon.
     */
    public ListItem(String _title, String _subtitle, int _iconId) {
        title = _title;
        subtitle = _subtitle;
        iconId = _iconId;
        subtitleLines = 2;
        itemType = ItemType.ItemTypeNormal;
        targetType = TargetType.TargetTypeNone;
        // Starts empty rather than null, because the adapter tags the address button with it and
        // calls containsKey on it when the button is tapped.
        targetParams = new HashMap<String, Object>();
    }

    public ListItem(String _title, String _subtitle, String _imageUrl) {
        title = _title;
        subtitle = _subtitle;
        imageUrl = _imageUrl;
        subtitleLines = 2;
        itemType = ItemType.ItemTypeNormal;
        targetType = TargetType.TargetTypeNone;
        targetParams = new HashMap<String, Object>();
    }
}
