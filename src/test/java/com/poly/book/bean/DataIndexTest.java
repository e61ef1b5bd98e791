/*
 * getMyArtItems turns drawing records into index items, ordered newest updateTime first, with one
 * item per picture. Records matching no item are dropped.
 */
package com.poly.book.bean;

import com.poly.book.AppHarness;
import com.poly.book.app.AppHolder;
import com.poly.book.greendao.model.Record;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DataIndexTest extends AppHarness {

    private static Record record(String uuid, long updateTime) {
        return new Record(null, uuid, "1", updateTime, "", "");
    }

    @Test
    public void myArtItemsComeNewestFirstOncePerPictureFromTheCategories() {
        DataIndex index = AppHolder.getInstance().getDataIndex();
        ItemInfo kite = index.Categories.get(0).List.get(2);
        // Listing Kite in a second category checks that a picture found in two categories still
        // appears once.
        index.Categories.get(1).List.add(kite); // listed in two categories
        // The times 300 Tree, 250 unknown, 200 Envelope and 100 Kite give Tree, Envelope, Kite.
        // The unknown uuid is dropped, and Envelope appears once even though it is also an
        // editor's choice.
        List<Record> records = new ArrayList<>(Arrays.asList(
                record(kite.Uuid, 100),
                record("6a3b41c5-facf-56a6-ae67-71bbc2949f0c", 300), // Tree
                record("no-such-picture", 250),
                record("06031b44-51f9-53ae-a709-fb93373e5d86", 200))); // Envelope, also an editor's choice
        List<String> names = new ArrayList<>();
        for (ItemInfo item : index.getMyArtItems(records)) {
            names.add(item.Name);
        }
        assertEquals(Arrays.asList("Tree", "Envelope", "Kite"), names);
    }
}
