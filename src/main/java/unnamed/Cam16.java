/*
 * Converts colors between packed ARGB ints and the CAM16 appearance model, keeping hue, chroma and
 * lightness plus the CAM16-UCS J*, a* and b* coordinates. fromArgb linearizes the sRGB channels,
 * maps them through XYZ into cone responses, adapts and compresses those, then derives every
 * field; fromJch fills the fields straight from lightness, chroma and hue. toXyz runs the inverse
 * path under the conditions it is given and passes the resulting XYZ to ArgbConverter.fromXyz.
 * Both factories always use ViewingConditions.DEFAULT, so the inverse uses matching conditions
 * when toXyz is passed DEFAULT.
 */
package unnamed;

import android.graphics.Color;

public final class Cam16 {
    /** Hue in CAM16 */
    public final float hue;
    /** Chroma in CAM16 */
    public final float chroma;
    /** Lightness in CAM16 */
    public final float lightness;
    /** Lightness in CAM16-UCS */
    public final float jstar;
    /** a* in CAM16-UCS */
    public final float astarColor;
    /** b* in CAM16-UCS */
    public final float bstarColor;

    /**
     * Stores the six values as given, with no range checks and without recomputing the UCS
     * coordinates from the others.
     */
    public Cam16(float hue, float chroma, float lightness, float jstar, float astarColor, float bstarColor) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jstar = jstar;
        this.astarColor = astarColor;
        this.bstarColor = bstarColor;
    }

    public static Cam16 fromArgb(int argb) {
        // Transform ARGB int to XYZ
        ViewingConditions conditions = ViewingConditions.DEFAULT;
        // Android's Color extracts each channel as 0 to 255 before linearization; alpha is
        // ignored.
        float redL   = WebViewCompat.linearized(Color.red(argb));
        float greenL = WebViewCompat.linearized(Color.green(argb));
        float blueL  = WebViewCompat.linearized(Color.blue(argb));
        // Each row of SRGB_TO_XYZ is dotted with the linear RGB vector; the next three lines
        // repeat this with XYZ_TO_CAM16RGB.
        float xWeight = (WebViewCompat.SRGB_TO_XYZ[0][0] * redL) + (WebViewCompat.SRGB_TO_XYZ[0][1] * greenL) + ((WebViewCompat.SRGB_TO_XYZ[0][2] * blueL));
        float yWeight = (WebViewCompat.SRGB_TO_XYZ[1][0] * redL) + (WebViewCompat.SRGB_TO_XYZ[1][1] * greenL) + ((WebViewCompat.SRGB_TO_XYZ[1][2] * blueL));
        float zWeight = (WebViewCompat.SRGB_TO_XYZ[2][0] * redL) + (WebViewCompat.SRGB_TO_XYZ[2][1] * greenL) + ((WebViewCompat.SRGB_TO_XYZ[2][2] * blueL));
        float redC = (WebViewCompat.XYZ_TO_CAM16RGB[0][0] * xWeight) + (WebViewCompat.XYZ_TO_CAM16RGB[0][1] * yWeight) + (WebViewCompat.XYZ_TO_CAM16RGB[0][2] * zWeight);
        float greenC = (WebViewCompat.XYZ_TO_CAM16RGB[1][0] * xWeight) + (WebViewCompat.XYZ_TO_CAM16RGB[1][1] * yWeight) + (WebViewCompat.XYZ_TO_CAM16RGB[1][2] * zWeight);
        float blueC = (WebViewCompat.XYZ_TO_CAM16RGB[2][0] * xWeight) + (WebViewCompat.XYZ_TO_CAM16RGB[2][1] * yWeight) + (WebViewCompat.XYZ_TO_CAM16RGB[2][2] * zWeight);

        // Transform XYZ to 'Cone'/'rgb' responses
        float redF = (conditions.rgbD[0] * redC);
        float greenF = (conditions.rgbD[1] * greenC);
        float blueF = (conditions.rgbD[2] * blueC);
        // The abs keeps pow defined for negative responses, and signum restores the sign below.
        // Example: if |redF| times fl over 100 is 1, redAdapted is 1 and redR is 400/28.13, about
        // 14.22.
        float redAdapted = (float) Math.pow(Math.abs(redF) * conditions.fl / 100.0, 0.42);
        float greenAdapted = (float) ((Math.pow(Math.abs(greenF) * conditions.fl / 100.0, 0.42)));
        float blueAdapted = (float) ((Math.pow(Math.abs(blueF) * conditions.fl / 100.0, 0.42)));
        // A zero response has signum 0, so it stays exactly 0.
        float redR = Math.signum(redF) * (400.0F * redAdapted) / (redAdapted + 27.13F);
        float greenR = Math.signum(greenF) * (400.0F * greenAdapted) / (greenAdapted + 27.13F);
        float blueR = Math.signum(blueF) * (400.0F * blueAdapted) / (blueAdapted + 27.13F);

        // Redness-greenness
        float a = (float) (greenR * -12.0 + redR * 11.0 + (double) blueR) / 11.0F;
        // Yellowness-blueness
        float b = (float) (redR + greenR - blueR * 2.0) / 9.0F;
        // Auxiliary components
        float u = (20.0F * redR + 20.0F * greenR + 21.0F * blueR) / 20.0F;
        // p2 is the achromatic response, the only response that sets lightness below.
        float p2 = (40.0F * redR + 20.0F * greenR + blueR) / 20.0F;
        // Hue
        float atanDegrees = (float) Math.atan2(b, a) * 180.0F / (float) Math.PI;
        // atan2 yields -180 to 180 degrees, so negatives get 360 added; for example -90 becomes
        // 270.
        float hue =
                atanDegrees < 0
                        ? atanDegrees + 360.0F
                        : atanDegrees >= 360 ? atanDegrees - 360.0F : atanDegrees;
        float hueRadians = hue * (float) Math.PI / 180.0F;
        // Lightness
        float lightness = (float) Math.pow(p2 * conditions.nbb / conditions.aw, conditions.z * conditions.surroundFactor) * 100.0F;
        Math.sqrt(lightness / 100.0F);
        float awPlusFour = conditions.aw + 4.0F;

        // Hues below 20.14 are shifted up by 360, so hue 10 enters the eccentricity cosine as 370.
        float huePrime = ((hue < 20.14) ? (360 + hue) : hue);
        float eHue = 0.25F * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);
        float p1 = 50000.0F / 13.0F * eHue * conditions.nc * conditions.ncb;
        // With a and b both 0, as for grays, t is 0, so alpha and the chroma below are 0.
        float t = p1 * (float) Math.sqrt((a * a + b * b)) / (u + 0.305F);
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, conditions.backgroundRatio), 0.73) * (float) Math.pow(t, 0.9);

        // Chroma
        float dC = alpha * (float) Math.sqrt(lightness / 100.0);
        Math.sqrt(alpha * conditions.surroundFactor / awPlusFour);

        // CAM16-UCS coordinates
        float colorfulness = (float) Math.log(conditions.flRoot * dC * 0.0228F + 1.0F) * 43.85965F;
        // Colorfulness is the radius and hue the angle, so a* and b* are its Cartesian form.
        float aStar = colorfulness * (float) Math.cos(hueRadians);
        float bStar = colorfulness * (float) Math.sin(hueRadians);

        // J* = 1.7J/(1 + 0.007J), so J 100 maps to 170/1.7 = 100 and J 50 to 85/1.35, about 62.96.
        return new Cam16(hue, dC, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), aStar, bStar);
    }

    /**
     * @param lightness CAM16 lightness
     * @param chroma    CAM16 chroma
     * @param hue       CAM16 hue
     */
    public static Cam16 fromJch(float lightness, float chroma, float hue) {
        // Keeps the given values unchanged and computes only the UCS coordinates, taking
        // colorfulness as flRoot times chroma.
        ViewingConditions conditions = ViewingConditions.DEFAULT;
        double lightnessRatio = lightness / 100.0;
        Math.sqrt(lightnessRatio);
        float awPlusFour = conditions.aw + 4.0F;
        // Colorfulness, M
        float dM = conditions.flRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(lightnessRatio) * conditions.surroundFactor / awPlusFour);
        // CAM16-UCS coordinates
        float colorfulness = (float) Math.log(dM * 0.0228 + 1.0) * 43.85965F;
        double hueRadians = 3.1415927F * hue / 180.0F;
        float aStar = colorfulness * (float) Math.cos(hueRadians);
        float bStar = colorfulness * (float) Math.sin(hueRadians);

        // Hue is not wrapped into 0 to 360 here, so an out-of-range hue is stored as is.
        return new Cam16(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), aStar, bStar);
    }


    public final int toXyz(ViewingConditions viewing) {
        // t is forced to 0 when chroma or lightness is 0, which avoids dividing by sqrt(0) for
        // black.
        float t = (this.chroma == 0.0F || this.lightness == 0.0F) ? 0.0F : this.chroma / (float) Math.sqrt(this.lightness / 100.0);
        // Solves the forward alpha formula for alpha, given t.
        float alpha = (float) Math.pow(t / Math.pow(1.64 - Math.pow(0.29, viewing.backgroundRatio), 0.73), 1.0 / 0.9);
        float hueRadians = this.hue * (float) Math.PI / 180.0F;
        float eHue = 0.25F * (float) (Math.cos(hueRadians + 2.0) + 3.8);
        // Inverts the lightness power law to recover the achromatic response.
        float ac = viewing.aw * (float) Math.pow(this.lightness / 100.0, 1.0 / viewing.surroundFactor / viewing.z);
        float p1 = 50000.0F / 13.0F * eHue * viewing.nc * viewing.ncb;
        float p2 = ac / viewing.nbb;
        float sinH = (float) Math.sin(hueRadians);
        float cosH = (float) Math.cos(hueRadians);
        // gamma is the magnitude that, times cosH and sinH, gives a and b.
        float gamma = 23.0F * (p2 + 0.305F) * alpha / (23.0F * p1 + 11.0F * alpha * cosH + 108.0F * alpha * sinH);
        float a = gamma * cosH;
        float b = gamma * sinH;
        float rA = (460.0F * p2 + 451.0F * a + 288.0F * b) / 1403.0F;
        float gA = (460.0F * p2 - 891.0F * a - 261.0F * b) / 1403.0F;
        float bA = (460.0F * p2 - 220.0F * a - 6300.0F * b) / 1403.0F;
        // When |rA| is above 400 the quotient goes negative and max clamps it to 0, giving a zero
        // channel.
        float rCBase = (float) Math.max(0, (27.13 * Math.abs(rA)) / (400.0 - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0F / viewing.fl) * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0, (27.13 * Math.abs(gA)) / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0F / viewing.fl) * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0, (27.13 * Math.abs(bA)) / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0F / viewing.fl) * (float) Math.pow(bCBase, 1.0 / 0.42);
        // Dividing by rgbD undoes the forward per-channel rgbD scaling.
        float rF = rC / viewing.rgbD[0];
        float gF = gC / viewing.rgbD[1];
        float bF = bC / viewing.rgbD[2];
        float[][] matrix = WebViewCompat.CAM16RGB_TO_XYZ;
        float x = (matrix[0][0] * rF) + (matrix[0][1] * gF) + (matrix[0][2] * bF);
        float y = (matrix[1][0] * rF) + (matrix[1][1] * gF) + (matrix[1][2] * bF);
        float z = (rF * matrix[2][0]) + (gF * matrix[2][1]) + (bF * matrix[2][2]);
        // Returns the int that ArgbConverter.fromXyz builds from x, y and z, not an XYZ triple.
        return ArgbConverter.fromXyz(x, y, z);
    }

}
