/*
 * Root of the index data: categories, editor choices, banners and a timestamp. The two
 * getMyArtItems overloads build item lists from it. One returns every item, editor choices first
 * and then each category in turn. The other returns only items whose uuid matches a stored Record,
 * newest record first.
 */
package com.poly.book.bean;

import com.poly.book.greendao.model.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class DataIndex {
    public List<CategoriesInfo> Categories;
    public List<ItemInfo> EditorChoices;
    public List<BannerInfo> Banner;

    public long Timestamp;


    /**
     * Concatenates editor choices, then each category's list in order, skipping null or empty
     * lists; an item listed twice appears twice.
     */
    public ArrayList<ItemInfo> getMyArtItems(HashSet<String> updateItems) {

        ArrayList<ItemInfo> myArtItems = new ArrayList<>();
        if (EditorChoices != null && EditorChoices.size() > 0) {
            myArtItems.addAll(EditorChoices);
        }
        if (Categories != null && Categories.size() > 0) {
            for (CategoriesInfo categoriesInfo : Categories) {
                ArrayList<ItemInfo> list = categoriesInfo.List;
                if (list != null && list.size() > 0) {
                    myArtItems.addAll(list);
                }

            }
        }
        return myArtItems;
    }

    /**
     * Sorts the caller's records in place by updateTime, newest first, then adds, for each record,
     * the items whose Uuid matches. Records with no match add nothing. Example: records A with
     * time 5 and B with time 9 give B's item, then A's.
     */
    public ArrayList<ItemInfo> getMyArtItems(List<Record> records) {
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record record, Record t1) {

                Long updateTime1 = record.getUpdateTime();
                Long updateTime2 = t1.getUpdateTime();
                // Swapping the arguments gives descending order; on a tie the second comparison is
                // also zero, so tied records keep their order, because Collections.sort is stable.
                int compare = updateTime2.compareTo(updateTime1);
                if (compare == 0) {
                    compare = updateTime1.compareTo(updateTime2);
                }
                return compare;
            }
        });
        ArrayList<String> adds = new ArrayList<>();
        ArrayList<ItemInfo> myArtItems = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);
            String uuid = record.getUuid();
            if (Categories != null && Categories.size() > 0) {

                for (CategoriesInfo categoriesInfo : Categories) {
                    ArrayList<ItemInfo> list = categoriesInfo.List;

                    if (list != null && list.size() > 0) {
                        for (ItemInfo itemInfo : list) {
                            String itemUuid = itemInfo.Uuid;
                            // The adds check stops one uuid appearing twice when several
                            // categories list the same item; the first match found wins.
                            if (uuid.equals(itemUuid) &&! adds.contains(itemInfo.Uuid)) {
                                myArtItems.add(itemInfo);
                                adds.add(uuid);
                            }
                        }

                    }

                }
            }
        }
        return myArtItems;


    }
}
