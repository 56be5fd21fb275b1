/*
 * Maps display scale factors to six named density buckets. When an asset lacks the wanted bucket,
 * it picks the nearest available one by scale difference.
 */
package net.zenrifen.widgets;

import android.content.Context;

import java.util.Set;
import java.util.TreeMap;

public enum Density {
    LDPI(.75f),
    MDPI(1.0f),
    HDPI(1.5f),
    XHDPI(2.0f),
    XXHDPI(3.0f),
    XXXHDPI(4.0f);

    private final float density;

    Density(float density) {
        this.density = density;
    }

    public static Density getCurrentDensity(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Density.getByDensity(density);
    }

    public static Density getByDensity(float density) {
        // Truncating factor×100 matches exact factors only: 1.5 gives 150 and HDPI, while 2.625
        // gives 262 and falls back to HDPI.
        switch((int)(density * 100)){
            case 75:    return LDPI;
            case 100:   return MDPI;
            case 150:   return HDPI;
            case 200:   return XHDPI;
            case 300:   return XXHDPI;
            case 400:   return XXXHDPI;
        }
        return HDPI;
    }

    public static Density getSubstituteDensity(Set<Density> availableDensities, Density wantedDensity) {
        if(!availableDensities.contains(wantedDensity)) {
            // Keys are distances, so equal distances overwrite each other: wanting HDPI when MDPI
            // and XHDPI are both 0.5 away keeps whichever the set iterates last.
            TreeMap<Float, Density> deltas = new TreeMap<>();
            for(Density d:availableDensities)
                deltas.put(Math.abs(d.density - wantedDensity.density), d);
            // An empty set leaves no first entry to read here.
            wantedDensity = deltas.firstEntry().getValue();
        }
        return wantedDensity;
    }

    public static Density getByName(String name) {
        for(Density d:Density.values())
            if(d.name().toLowerCase().equals(name.toLowerCase()))
                return d;
        return null;
    }
}
