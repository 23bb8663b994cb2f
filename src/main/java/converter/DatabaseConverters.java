package converter;

/**
 * Type converters of the picker's database. local_video holds only plain columns, so there are none.
 */
public class DatabaseConverters {
}
