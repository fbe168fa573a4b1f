/*
 * Data for one menu entry: display name, link, icon, text color and size, sort order, id, and two
 * flags for ads and an external-link warning. Only id, name and order can change after
 * construction.
 */
package god;

import androidx.annotation.Keep;

@Keep
public final class MenuItem {
    private final String icon;
    private int id;
    private final String link;
    private String name;
    private int order;
    private final boolean showAds;
    private final boolean showExternalLinkWarning;
    private final String textColor;
    /**
     * Boxed so it can hold null, which the no-arg constructor leaves in place.
     */
    private final Integer textSizeSp;

    /**
     * Defaults: every string and the text size are null, order and id are 0, and both
     * showExternalLinkWarning and showAds are true.
     */
    public MenuItem() {
        this(null, null, null, null, null, 0, 0, true, true);
    }

    public final String getIcon() {
        return this.icon;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getName() {
        return this.name;
    }

    public final int getOrder() {
        return this.order;
    }

    public final boolean getShowAds() {
        return this.showAds;
    }

    public final boolean getShowExternalLinkWarning() {
        return this.showExternalLinkWarning;
    }

    public final String getTextColor() {
        return this.textColor;
    }

    public final Integer getTextSizeSp() {
        return this.textSizeSp;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public MenuItem(String name, String link, String icon, Integer textSizeSp, String textColor, int order, int id, boolean showExternalLinkWarning, boolean showAds) {
        this.name = name;
        this.link = link;
        this.icon = icon;
        this.textSizeSp = textSizeSp;
        this.textColor = textColor;
        this.order = order;
        this.id = id;
        this.showExternalLinkWarning = showExternalLinkWarning;
        this.showAds = showAds;
    }
}
