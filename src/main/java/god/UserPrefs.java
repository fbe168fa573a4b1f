/*
 * Kotpref model over SharedPreferences holding four values: a set of subscribed horoscope topics,
 * a boolean popup flag, a previously recorded version number and a last known update type. The
 * static block first builds one KProperty per value and then asks Kotpref for a delegate bound to
 * each. Each getter and setter goes through its delegate with the matching property. Kotpref must
 * be initialised with a context first, which Application.onCreate does.
 */
package god;

import com.chibatching.kotpref.KotprefModel;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class UserPrefs extends KotprefModel {
    /**
     * Index order is fixed: 0 topics, 1 popup flag, 2 version, 3 update type. Each accessor must
     * pass its own index, because with a null key Kotpref stores under the property's name.
     */
    static final KProperty<Object>[] properties;
    public static final UserPrefs INSTANCE = new UserPrefs();
    private static final ReadOnlyProperty<Object, Set<String>> horoscopeSubscriptionTopicsPref;
    private static final ReadWriteProperty<Object, Integer> lastKnowUpdateTypePref;
    private static final ReadWriteProperty<Object, Boolean> notificationPopupShowOncePref;
    private static final ReadWriteProperty<Object, Integer> previouslyRecordedVersionPref;

    // Property references backing the delegated preferences.
    static {
        KProperty[] propertyArray = {Reflection.property1(new PropertyReference1Impl(UserPrefs.class, "horoscopeSubscriptionTopics", "getHoroscopeSubscriptionTopics()Ljava/util/Set;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserPrefs.class, "notificationPopupShowOnce", "getNotificationPopupShowOnce()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserPrefs.class, "previouslyRecordedVersion", "getPreviouslyRecordedVersion()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserPrefs.class, "lastKnowUpdateType", "getLastKnowUpdateType()I", 0))};
        properties = propertyArray;
        // Defaults to an empty LinkedHashSet, and the true flag makes writes commit rather than
        // follow the model-wide setting. It is exposed only through a getter.
        horoscopeSubscriptionTopicsPref = (ReadOnlyProperty) INSTANCE.stringSetPref(new LinkedHashSet<>(), null, true).provideDelegate(INSTANCE, propertyArray[0]);
        // Defaults to false; the commit behaviour follows getCommitAllPropertiesByDefault.
        notificationPopupShowOncePref = (ReadWriteProperty) INSTANCE.booleanPref(false, null, INSTANCE.getCommitAllPropertiesByDefault()).provideDelegate(INSTANCE, propertyArray[1]);
        // Defaults to 0 until a version is stored.
        previouslyRecordedVersionPref = (ReadWriteProperty) INSTANCE.intPref(0, null, INSTANCE.getCommitAllPropertiesByDefault()).provideDelegate(INSTANCE, propertyArray[2]);
        // Defaults to 0, like the version preference.
        lastKnowUpdateTypePref = (ReadWriteProperty) INSTANCE.intPref(0, null, INSTANCE.getCommitAllPropertiesByDefault()).provideDelegate(INSTANCE, propertyArray[3]);
    }

    public final Set<String> getHoroscopeSubscriptionTopics() {
        return (Set) horoscopeSubscriptionTopicsPref.getValue(this, properties[0]);
    }

    public final int getLastKnowUpdateType() {
        return lastKnowUpdateTypePref.getValue(this, properties[3]).intValue();
    }

    public final boolean getNotificationPopupShowOnce() {
        return notificationPopupShowOncePref.getValue(this, properties[1]).booleanValue();
    }

    public final int getPreviouslyRecordedVersion() {
        return previouslyRecordedVersionPref.getValue(this, properties[2]).intValue();
    }

    public final void setLastKnowUpdateType(int value) {
        lastKnowUpdateTypePref.setValue(this, properties[3], value);
    }

    public final void setNotificationPopupShowOnce(boolean value) {
        notificationPopupShowOncePref.setValue(this, properties[1], value);
    }

    public final void setPreviouslyRecordedVersion(int value) {
        previouslyRecordedVersionPref.setValue(this, properties[2], value);
    }

    /**
     * Private so INSTANCE stays the only model reading these keys.
     */
    private UserPrefs() {
        super();
    }
}
