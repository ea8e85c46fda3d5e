/*
 * Tests two creators that read a field-tagged parcel format. Each object is a header and a size,
 * followed by fields that each start with an int holding the field id and the value's size. The
 * helpers write into one shared Parcel. beginObject reserves the size slot, field writes a value
 * and then back-patches its header, and endObject back-patches the size and rewinds to 0 for
 * reading. The tests cover fields out of order, unknown ids, absent fields and a wrong object
 * size.
 */
package com.google.android.gms.location.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Consumer;

/** The creators rebuild their objects from a parcel written field by field, in any order. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCreatorsTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own parcel, and recycle
     * returns it to the pool afterwards.
     */
    private final Parcel parcel = Parcel.obtain();

    @After
    public void recycle() {
        parcel.recycle();
    }

    @Test
    public void autocompleteFilterFromFieldsInAnyOrder() {
        // Fields are written out of id order, and id 99 is one the filter has no getter for.
        int start = beginObject();
        field(3, p -> p.writeString("country:IN"));
        field(99, p -> p.writeString("unknown"));
        field(1000, p -> p.writeInt(2));
        // Field 2 is an int list: its count, 2, then the two values.
        field(2, p -> {
            p.writeInt(2);
            p.writeInt(34);
            p.writeInt(1007);
        });
        field(1, p -> p.writeInt(1));
        endObject(start, 0);

        AutocompleteFilter filter = (AutocompleteFilter) new AutocompleteFilterCreator().createFromParcel(parcel);
        assertEquals(2, filter.getField1000());
        assertTrue(filter.getField1());
        assertEquals(Arrays.asList(34, 1007), filter.getField2());
        assertEquals("country:IN", filter.getField3());
        // Reading must stop exactly at the end of the data, which shows the creator stepped over
        // every field, the unknown one included.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void placeReportFromFieldsInAnyOrderMissingOnesStayEmpty() {
        int start = beginObject();
        field(4, p -> p.writeString("source"));
        field(3, p -> p.writeString("tag"));
        // Field 7 has no getter here, yet the fields written after it still read correctly.
        field(7, p -> p.writeInt(42));
        field(2, p -> p.writeString("place-id"));
        field(1, p -> p.writeInt(1));
        endObject(start, 0);

        PlaceReport report = (PlaceReport) new PlaceReportCreator().createFromParcel(parcel);
        assertEquals(1, report.getField1());
        assertEquals("place-id", report.getField2());
        assertEquals("tag", report.getField3());
        assertEquals("source", report.getField4());

        // setDataSize(0) empties the parcel, so the second object is written from position 0.
        parcel.setDataSize(0);
        start = beginObject();
        field(3, p -> p.writeString("tag"));
        endObject(start, 0);
        report = (PlaceReport) new PlaceReportCreator().createFromParcel(parcel);
        // Absent fields keep Java defaults: 0 for the int and null for the strings.
        assertEquals(0, report.getField1());
        assertNull(report.getField2());
        assertEquals("tag", report.getField3());
        assertNull(report.getField4());

        // An object with no fields at all: the header, then a size of 0.
        AutocompleteFilter empty = (AutocompleteFilter) new AutocompleteFilterCreator().createFromParcel(emptyObject());
        assertEquals(0, empty.getField1000());
        assertFalse(empty.getField1());
        assertNull(empty.getField2());
        assertNull(empty.getField3());
    }

    @Test
    public void objectSizeNotMatchingFieldsIsRefused() {
        // The object claims 4 bytes less than its fields take: the last field runs past its end.
        int start = beginObject();
        field(2, p -> p.writeString("place-id"));
        field(1, p -> p.writeInt(1));
        endObject(start, -4);
        // Any RuntimeException passes, so the exact type the creator throws is left open.
        assertThrows(RuntimeException.class, () -> new PlaceReportCreator().createFromParcel(parcel));

        parcel.setDataSize(0);
        start = beginObject();
        field(3, p -> p.writeString("country:IN"));
        field(1000, p -> p.writeInt(2));
        endObject(start, -4);
        assertThrows(RuntimeException.class, () -> new AutocompleteFilterCreator().createFromParcel(parcel));
    }

    // Object header in its long form (0xFFFF in the high bits, size in the next int); returns where the size goes.
    private int beginObject() {
        parcel.writeInt(0xFFFF0000 | 20293);
        int sizeAt = parcel.dataPosition();
        parcel.writeInt(0);
        return sizeAt;
    }

    // Writes the object's size (off by {@code error} bytes) and rewinds the parcel for reading.
    private void endObject(int sizeAt, int error) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(sizeAt);
        // The size counts only the bytes after the size int. With one int field, the header is 4
        // bytes and the value 4, so end - sizeAt - 4 = 8.
        parcel.writeInt(end - sizeAt - 4 + error);
        // Rewinding to 0 lets the creator start at the object header.
        parcel.setDataPosition(0);
    }

    // One field: header with the id in the low 16 bits and the value's size in the high 16 bits, then the value.
    private void field(int id, Consumer<Parcel> value) {
        int headerAt = parcel.dataPosition();
        // This is a placeholder header, because the real one needs the value's size, which is
        // known only after writing the value.
        parcel.writeInt(id);
        value.accept(parcel);
        int end = parcel.dataPosition();
        parcel.setDataPosition(headerAt);
        // For an int value, end - headerAt - 4 = 4, so the header is (4 << 16) | id, e.g.
        // 0x00040001 for field 1. Ids must fit in 16 bits.
        parcel.writeInt(((end - headerAt - 4) << 16) | id);
        // Returns to the end so the next field follows this value.
        parcel.setDataPosition(end);
    }

    private Parcel emptyObject() {
        // Drops anything an earlier part of the test left in the shared parcel.
        parcel.setDataSize(0);
        endObject(beginObject(), 0);
        return parcel;
    }
}
