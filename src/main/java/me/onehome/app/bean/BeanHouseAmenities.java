/*
 * Keeps a fixed catalogue of house amenities and tracks which ones a listing offers. The
 * constructor builds 33 items in four groups, and each item carries a code, a display name, an
 * icon resource and an AmenityCategory. getString and setString convert the enabled flags to and
 * from a comma-separated list of list positions. setString and reset clear every flag first, so
 * the result depends only on their input.
 */
package me.onehome.app.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;

public class BeanHouseAmenities extends BeanBase {
    /**
     * toString returns the label given to the constructor, so string concatenation or any adapter
     * that calls toString shows that text rather than the constant name.
     */
    public enum AmenityCategory {
        common("最常见便利设施"),
        extra("额外便利设施"),
        special("特殊功能"),
        safety("居家安全");
        private String name;
        private AmenityCategory(String name) {
            this.name = name;
        }
        @Override
        public String toString() {
            return name;
        }
    }
    /**
     * Non-static inner class, so each item holds a reference to the BeanHouseAmenities that
     * created it. Every item starts disabled with an empty detail string.
     */
    public class AmenityItem implements Serializable {
        public String code;
        public String chnName;
        public boolean isEnable;
        public String detail;
        /**
         * Drawable resource id shown for the item.
         */
        public int iconEnable;
        public AmenityCategory category;
        public AmenityItem(String code, String chnName, int iconEnable, AmenityCategory category) {
            this.code = code;
            this.chnName = chnName;
            isEnable = false;
            detail = "";
            this.iconEnable = iconEnable;
            this.category = category;
        }
    }
    /**
     * The list order is the serialization key: getString and setString use positions in this list,
     * not the code field.
     */
    public List<AmenityItem> items;
    public BeanHouseAmenities() {
        items = new ArrayList<>();
        // common
        items.add(new AmenityItem("0", "毛巾", R.drawable.ic_accessory_towel, AmenityCategory.common));
        items.add(new AmenityItem("1", "牙具", R.drawable.ic_accessory_toothbrush, AmenityCategory.common));
        items.add(new AmenityItem("2", "沐浴露", R.drawable.ic_accessory_shower, AmenityCategory.common));
        items.add(new AmenityItem("3", "洗发水", R.drawable.ic_accessory_shampoo, AmenityCategory.common));
        items.add(new AmenityItem("4", "拖鞋", R.drawable.ic_accessory_slipper, AmenityCategory.common));
        items.add(new AmenityItem("5", "吹风机", R.drawable.ic_accessory_blower, AmenityCategory.common));
        items.add(new AmenityItem("6", "热水淋浴", R.drawable.ic_accessory_bath, AmenityCategory.common));
        items.add(new AmenityItem("7", "电视", R.drawable.ic_accessory_tv, AmenityCategory.common));
        items.add(new AmenityItem("8", "空调", R.drawable.ic_accessory_conditioner, AmenityCategory.common));
        items.add(new AmenityItem("9", "冰箱", R.drawable.ic_accessory_refrigerator, AmenityCategory.common));
        items.add(new AmenityItem("10", "洗衣机", R.drawable.ic_accessory_washer, AmenityCategory.common));
        items.add(new AmenityItem("11", "无线网络", R.drawable.ic_accessory_wifi, AmenityCategory.common));
        // extra
        items.add(new AmenityItem("12", "厨房", R.drawable.ic_accessory_kitchen, AmenityCategory.extra));
        items.add(new AmenityItem("13", "早餐", R.drawable.ic_accessory_breakfast, AmenityCategory.extra));
        items.add(new AmenityItem("14", "暖气", R.drawable.ic_accessory_heating, AmenityCategory.extra));
        items.add(new AmenityItem("15", "室内壁炉", R.drawable.ic_accessory_fireplace, AmenityCategory.extra));
        items.add(new AmenityItem("16", "烘干机", R.drawable.ic_accessory_dryer, AmenityCategory.extra));
        items.add(new AmenityItem("17", "游泳池", R.drawable.ic_accessory_swimmingpool, AmenityCategory.extra));
        items.add(new AmenityItem("18", "健身房", R.drawable.ic_accessory_gymnasium, AmenityCategory.extra));
        items.add(new AmenityItem("19", "免费停车场", R.drawable.ic_accessory_freepark, AmenityCategory.extra));
        items.add(new AmenityItem("20", "电梯", R.drawable.ic_accessory_elevator, AmenityCategory.extra));
        items.add(new AmenityItem("21", "无线对讲机", R.drawable.ic_accessory_interphone, AmenityCategory.extra));
        items.add(new AmenityItem("22", "门卫", R.drawable.ic_accessory_concierge, AmenityCategory.extra));
        // special
        items.add(new AmenityItem("23", "可携带小孩", R.drawable.ic_accessory_child, AmenityCategory.special));
        items.add(new AmenityItem("24", "允许吸烟", R.drawable.ic_accessory_allowsmoke, AmenityCategory.special));
        items.add(new AmenityItem("25", "可举办活动", R.drawable.ic_accessory_allowparty, AmenityCategory.special));
        items.add(new AmenityItem("26", "可携带宠物", R.drawable.ic_accessory_allowpet, AmenityCategory.special));
        items.add(new AmenityItem("27", "内有宠物", R.drawable.ic_accessory_pet, AmenityCategory.special));
        items.add(new AmenityItem("28", "无障碍设施", R.drawable.ic_accessory_barrierfree, AmenityCategory.special));
        // safety
        items.add(new AmenityItem("29", "烟雾探测器", R.drawable.ic_accessory_detectsmoke, AmenityCategory.safety));
        items.add(new AmenityItem("30", "CO探测器", R.drawable.ic_accessory_detectcm, AmenityCategory.safety));
        items.add(new AmenityItem("31", "急救包", R.drawable.ic_accessory_firstaid, AmenityCategory.safety));
        items.add(new AmenityItem("32", "灭火器", R.drawable.ic_accessory_fireex, AmenityCategory.safety));
    }
    /**
     * Walks the list and appends the position of each enabled item followed by a comma. For
     * example, with items 0, 11 and 12 enabled it builds "0,11,12," and then trims it to
     * "0,11,12". If nothing is enabled it returns "".
     */
    public String getString() {
        String ret = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEnable)
                ret = ret + i + ",";
        }
        // Drops the trailing comma. The emptiness check avoids calling substring on "" with an end
        // of -1.
        if (!TextUtils.isEmpty(ret)) ret = ret.substring(0, ret.length() - 1);
        return ret;
    }
    /**
     * Inverse of getString. It disables all items, then enables each listed position, so "3,7"
     * leaves only items 3 and 7 on.
     */
    public void setString(String string) {
        for (int i = 0; i < items.size(); i++)
            items.get(i).isEnable = false;
        // Null or empty input leaves everything disabled.
        if (!TextUtils.isEmpty(string)) {
            String[] sparts = string.split(",");
            for (int i = 0; i < sparts.length; i++) {
                // A part that is not an integer throws NumberFormatException, and a position
                // outside 0..32 throws IndexOutOfBoundsException. Items enabled before the failing
                // part stay enabled.
                items.get(Integer.valueOf(sparts[i])).isEnable = true;
            }
        }
    }
    /**
     * Same clearing loop as the start of setString, without parsing anything.
     */
    public void reset() {
        for (int i = 0; i < items.size(); i++)
            items.get(i).isEnable = false;
    }
}
