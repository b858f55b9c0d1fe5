/**
 * Shared constants: twelve track element name strings and two fixed-point timing values built from
 * 30 and 120.
 */
public class TrackConfig {
	public static final String trackNames[] = { 
    "pusher", "popper", "pusherpopper", "orbitsNext", "orbitsPrev",
    "projectile", "chuteprojectile", "trackNormal", "trackSlow",
    "trackStop", "trackReverse", "trackBomb"};
	public static final int delayShort = FixedMath.toFixed(30);
	public static final int defaultParTime = FixedMath.toFixed(120);

}
