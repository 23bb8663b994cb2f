/*
 * Robolectric tests of three small pieces. They check that the qualifier annotations keep their
 * Checker Framework meta-annotations at run time, and that WindowedCursorWrapper passes window
 * filling and moves through to a real SQLite cursor. They also check how EncodingDetector decodes
 * bytes and which encoding it reports.
 */
package annotations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.msg.utils.EncodingDetector;

import org.checkerframework.framework.qual.DefaultFor;
import org.checkerframework.framework.qual.DefaultQualifierInHierarchy;
import org.checkerframework.framework.qual.LiteralKind;
import org.checkerframework.framework.qual.PolymorphicQualifier;
import org.checkerframework.framework.qual.QualifierForLiterals;
import org.checkerframework.framework.qual.SubtypeOf;
import org.checkerframework.framework.qual.TypeUseLocation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import app.annotation.LowerBoundStringQualifier;
import app.annotation.NonNullQualifier;
import app.annotation.TypeQualifierMarker;
import cursor.WindowedCursorWrapper;
import typeannotation.NonNullParameter;
import typeannotation.NullableArrayElement;
import typeannotation.NullableParameter;

@RunWith(RobolectricTestRunner.class)
public class SmallLibrariesTest {

    @Test
    public void qualifiersCarryTheirMetaAnnotationsAtRunTime() {
        // getAnnotation returns null unless the meta-annotation is kept at run time, so a lost
        // annotation fails here with a NullPointerException. assertArrayEquals also fixes the
        // order of the two supertypes.
        assertArrayEquals(new Class<?>[]{NullableParameter.class, NullableArrayElement.class},
                NonNullParameter.class.getAnnotation(SubtypeOf.class).value());
        assertNotNull(NonNullQualifier.class.getAnnotation(DefaultQualifierInHierarchy.class));
        // An empty SubtypeOf list marks the top qualifier of its hierarchy, matching the
        // DefaultQualifierInHierarchy check above.
        assertEquals(0, NonNullQualifier.class.getAnnotation(SubtypeOf.class).value().length);
        assertArrayEquals(new LiteralKind[]{LiteralKind.STRING},
                LowerBoundStringQualifier.class.getAnnotation(QualifierForLiterals.class).value());
        assertArrayEquals(new TypeUseLocation[]{TypeUseLocation.LOWER_BOUND},
                LowerBoundStringQualifier.class.getAnnotation(DefaultFor.class).value());
        assertEquals(NonNullQualifier.class, TypeQualifierMarker.class.getAnnotation(PolymorphicQualifier.class).value());
    }

    @Test
    public void windowedCursorWrapperHandsWindowCallsToTheSqliteCursor() {
        // A null path gives an in-memory database, so the test leaves no file behind.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (name TEXT)");
        db.execSQL("INSERT INTO t VALUES (?), (?), (?)", new Object[]{"a", "b", "c"});
        // Ordering by name fixes the rows as a, b, c, which the row indexes below rely on.
        Cursor inner = db.rawQuery("SELECT name FROM t ORDER BY name", null);
        // The SQLite cursor sits inside a plain CursorWrapper and then WindowedCursorWrapper, so
        // fillWindow has to pass through both layers to reach it.
        WindowedCursorWrapper cursor = new WindowedCursorWrapper(new CursorWrapper(inner));
        CursorWindow window = new CursorWindow("test");
        // Filling from position 0 copies all three rows, so window row 1, column 0 holds b.
        cursor.fillWindow(0, window);
        assertEquals(3, window.getNumRows());
        assertEquals("b", window.getString(1, 0));
        // After the window is filled, the wrapper still moves the underlying cursor: the last row
        // reads c.
        assertTrue(cursor.moveToLast());
        assertEquals("c", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void encodingDetectorTellsBomsAndUtf8() throws Exception {
        EncodingDetector detector = new EncodingDetector();
        // FF FE is the UTF-16LE byte order mark. Each of h and i is then followed by a zero byte,
        // the little-endian form of those characters.
        byte[] le = {(byte) 0xFF, (byte) 0xFE, 'h', 0, 'i', 0};
        assertEquals("hi", detector.detect(le));
        assertEquals("UTF-16LE", detector.getDetectedEncoding());
        // Valid multi-byte UTF-8 is decoded as UTF-8 even though ISO-8859-1 is named as the
        // fallback.
        assertEquals("中文", detector.detect("中文".getBytes(StandardCharsets.UTF_8), "ISO-8859-1"));
        assertEquals("UTF-8", detector.getDetectedEncoding());
        assertEquals("abc", detector.detect("abc".getBytes(StandardCharsets.US_ASCII), "ISO-8859-1"));
        // For plain ASCII the text still decodes, but getDetectedEncoding reports null.
        assertEquals(null, detector.getDetectedEncoding());
        detector.setAddBom(true);
        byte[] withBom = detector.getBytesWithBom("x", "UTF-8");
        // x is one byte in UTF-8, and the three-byte UTF-8 BOM is prepended, so 1 + 3 = 4. detect
        // strips the BOM again and returns x.
        assertEquals(4, withBom.length);
        assertEquals("x", detector.detect(withBom));
    }
}
