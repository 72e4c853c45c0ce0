/*
 * Immutable value holder for twelve device, locale and build fields, each public and final and set
 * once in the constructor. equals compares every field with Objects.equals, hashCode folds every
 * field into one int in declaration order, and toString prints every field in that same order, so
 * equal instances also hash alike.
 */
package unnamed;

import java.util.Objects;

/** Values taken from the client device(s) */
public final class AndroidClientInfo extends ClientInfo {
    /**
     * Boxed so it can be null; equals, hashCode and toString all accept a null here.
     */
    public final Integer sdkVersion;
    public final String model;
    public final String hardware;
    public final String device;
    public final String product;
    public final String osBuild;
    public final String manufacturer;
    public final String fingerprint;
    public final String locale;
    public final String country;
    public final String mccMnc;
    public final String applicationBuild;

    /**
     * Stores each argument as given with no null or format checks, so any field may be null.
     */
    public AndroidClientInfo(
            Integer sdkVersion,
            String model,
            String hardware,
            String device,
            String product,
            String osBuild,
            String manufacturer,
            String fingerprint,
            String locale,
            String country,
            String mccMnc,
            String applicationBuild) {

        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
        this.locale = locale;
        this.country = country;
        this.mccMnc = mccMnc;
        this.applicationBuild = applicationBuild;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal at once, skipping the twelve field comparisons.
        if (obj == this) {
            return true;
        }
        else if (obj instanceof ClientInfo) {
            AndroidClientInfo that = (AndroidClientInfo) obj;
            // A null field equals only a null one.
            return Objects.equals(sdkVersion, that.sdkVersion)
                    && Objects.equals(model, that.model)
                    && Objects.equals(hardware, that.hardware)
                    && Objects.equals(device, that.device)
                    && Objects.equals(product, that.product)
                    && Objects.equals(osBuild, that.osBuild)
                    && Objects.equals(manufacturer, that.manufacturer)
                    && Objects.equals(fingerprint, that.fingerprint)
                    && Objects.equals(locale, that.locale)
                    && Objects.equals(country, that.country)
                    && Objects.equals(mccMnc, that.mccMnc)
                    && Objects.equals(applicationBuild, that.applicationBuild);
        }
        else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Starts at 1 and, for each field in turn, multiplies by 1,000,003 and xors in the field's
        // hash, so field order matters and int overflow simply wraps. A null field adds 0 through
        // Objects.hashCode, so with all twelve null the result is 1 multiplied by 1,000,003 twelve
        // times.
        int hash = 1;
        hash *= 1_000_003;
        // An Integer hashes to its own value, so sdkVersion 30 xors in 30.
        hash ^= Objects.hashCode(sdkVersion);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(model);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(hardware);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(device);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(product);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(osBuild);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(manufacturer);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(fingerprint);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(locale);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(country);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(mccMnc);

        hash *= 1_000_003;
        hash ^= Objects.hashCode(applicationBuild);

        return hash;
    }

    /**
     * Lists the fields in declaration order as name=value pairs separated by a comma and a space,
     * inside AndroidClientInfo{...}.
     */
    @Override
    public final String toString() {
        // Nulls print as "null".
        return "AndroidClientInfo{"
                + "sdkVersion=" + sdkVersion + ", "
                + "model=" + model + ", "
                + "hardware=" + hardware + ", "
                + "device=" + device + ", "
                + "product=" + product + ", "
                + "osBuild=" + osBuild + ", "
                + "manufacturer=" + manufacturer + ", "
                + "fingerprint=" + fingerprint + ", "
                + "locale=" + locale + ", "
                + "country=" + country + ", "
                + "mccMnc=" + mccMnc + ", "
                + "applicationBuild=" + applicationBuild
                + "}";
    }
}
