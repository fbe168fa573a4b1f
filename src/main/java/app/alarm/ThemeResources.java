/*
 * Holds fixed resource id tables. LIGHT_THEME_IDS and DARK_THEME_IDS have 14 entries each and
 * differ only at indexes 4, 5, 6 and 12, so one index selects the matching light or dark entry.
 */
package app.alarm;

/** Resource id tables. */
public class ThemeResources {
  public static final int [] LIGHT_THEME_IDS = {
      2131820552, 2131820553, 2131820551, 2131820550, 2131820571, 2131820573, 2131820575,
      2131820577, 2131820578, 2131820579, 2131820580, 2131820581, 2131820569, 2131820565};
  public static final int [] DARK_THEME_IDS = {
      2131820552, 2131820553, 2131820551, 2131820550, 2131820572, 2131820574, 2131820576,
      2131820577, 2131820578, 2131820579, 2131820580, 2131820581, 2131820570, 2131820565};
  /**
   * Index 0 holds 0, which Android never assigns as a valid resource id.
   */
  public static final int [] STYLE_IDS = {
      0, 2131820566, 2131820567, 2131820544, 2131820546};
}
