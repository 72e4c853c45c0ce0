package unnamed;

/** Values taken from the client device(s) */
public final class AndroidClientInfo extends ClientInfo {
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
        if (obj == this) {
            return true;
        }
        else if (obj instanceof ClientInfo) {
            // Any ClientInfo is cast straight to AndroidClientInfo before its fields are compared.
            AndroidClientInfo that = (AndroidClientInfo) (ClientInfo) obj;
            // Every field is dereferenced, so none may be null when equals or hashCode runs.
            return sdkVersion.equals(that.sdkVersion)
                    && model.equals(that.model)
                    && hardware.equals(that.hardware)
                    && device.equals(that.device)
                    && product.equals(that.product)
                    && osBuild.equals(that.osBuild)
                    && manufacturer.equals(that.manufacturer)
                    && fingerprint.equals(that.fingerprint)
                    && locale.equals(that.locale)
                    && country.equals(that.country)
                    && mccMnc.equals(that.mccMnc)
                    && applicationBuild.equals(that.applicationBuild);
        }
        else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 1000003 and then XORs in the next field, with int overflow
        // wrapping. For example, an sdkVersion of 0 leaves 1000003 after the first field. The
        // field order changes the result, and the fields must stay the same ones equals compares.
        int h$ = 1;
        h$ *= 1_000_003;
        h$ ^= sdkVersion.hashCode();

        h$ *= 1_000_003;
        h$ ^= model.hashCode();

        h$ *= 1_000_003;
        h$ ^= hardware.hashCode();

        h$ *= 1_000_003;
        h$ ^= device.hashCode();

        h$ *= 1_000_003;
        h$ ^= product.hashCode();

        h$ *= 1_000_003;
        h$ ^= osBuild.hashCode();

        h$ *= 1_000_003;
        h$ ^= manufacturer.hashCode();

        h$ *= 1_000_003;
        h$ ^= fingerprint.hashCode();

        h$ *= 1_000_003;
        h$ ^= locale.hashCode();

        h$ *= 1_000_003;
        h$ ^= country.hashCode();

        h$ *= 1_000_003;
        h$ ^= mccMnc.hashCode();

        h$ *= 1_000_003;
        h$ ^= applicationBuild.hashCode();

        return h$;
    }

    @Override
    public final String toString() {
        // Nulls print as "null" here, unlike in equals and hashCode.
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
