/**
 * Adjusts a ball's speed each frame by one of three static rules chosen with setMode: 0 cruises
 * toward the track's target speed, 1 rolls in fast with a cap of 150, and 2 caps speed at four
 * times the target. Every rule clamps reverse speed at -maxBackSpeed and zeroes a negative speed
 * once track progress is 0 or less. The mode is static, so all balls share it, and
 * ChainMotion.updateIdle resets it to 0.
 */
public class Steering {
	private static int mode;

	public Steering() {
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * Moves speed toward the target without overshooting it: down by toFixed(500) per second when
	 * above, up by the track acceleration when below.
	 */
	private static int limitToTarget(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		int speed = ball.speed;
		if (speed > MotionModes.getTargetSpeed(track)) {
			speed -= FixedMath.mul(FixedMath.toFixed(500), gameContext.seconds);
			if (speed < MotionModes.getTargetSpeed(track))
				speed = MotionModes.getTargetSpeed(track);
		} else if (speed < MotionModes.getTargetSpeed(track)) {
			speed += FixedMath.mul(MotionModes.getAcceleration(track), gameContext.seconds);
			if (speed > MotionModes.getTargetSpeed(track))
				speed = MotionModes.getTargetSpeed(track);
		}
		return speed;
	}

	public static void update(GameObject ball, FrameContext gameContext) {
		switch (mode) {
		case 0:
			steerCruise(ball, gameContext);
			break;

		case 1:
			steerRollIn(ball, gameContext);
			break;

		case 2:
			steerFast(ball, gameContext);
			break;
		}
	}

	private static void steerCruise(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		int speed = ball.speed;
		// Reverse speed recovers by back deceleration and is capped at the target speed from
		// above.
		if (speed < 0) {
			speed += FixedMath.mul(MotionModes.getBackDeceleration(track), gameContext.seconds);
			if (speed > MotionModes.getTargetSpeed(track))
				speed = MotionModes.getTargetSpeed(track);
			if (speed < -MotionModes.getMaxBackSpeed(track))
				speed = -MotionModes.getMaxBackSpeed(track);
		} else if (track.pusher == ball) {
			int hundred = FixedMath.toFixed(100);
			int threshold = FixedMath.div(FixedMath.toFixed(85), hundred);
			int progress = track.progress;
			if (progress >= threshold) {
				int blend = FixedMath.inverseLerp(threshold, 1024, progress);
				blend = 1024 - blend;
				int targetSpeed = MotionModes.getTargetSpeed(track);
				int highSpeed = FixedMath.mul(targetSpeed, FixedMath.div(FixedMath.toFixed(70), hundred));
				int lowSpeed = FixedMath.mul(targetSpeed, FixedMath.div(FixedMath.toFixed(40), hundred));
				speed = FixedMath.lerp(lowSpeed, highSpeed, blend);
				if (speed > MotionModes.getTargetSpeed(track))
					speed = MotionModes.getTargetSpeed(track);
				if (speed < -MotionModes.getMaxBackSpeed(track))
					speed = -MotionModes.getMaxBackSpeed(track);
			} else{

					speed = limitToTarget(ball, gameContext);

			}
		} else {
			speed = limitToTarget(ball, gameContext);
		}
		if (track.progress <= 0 && speed < 0) {
			ball.speed = 0;
		} else {
			ball.speed = speed;
		}
	}

	private static void steerRollIn(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		int speed = ball.speed;
		if (speed < 0)
			speed += FixedMath.mul(MotionModes.getBackDeceleration(track), gameContext.seconds);
		else
			speed += FixedMath.mul(FixedMath.toFixed(5500), gameContext.seconds);
		if (speed > FixedMath.toFixed(150))
			speed = FixedMath.toFixed(150);
		if (speed < -MotionModes.getMaxBackSpeed(track))
			speed = -MotionModes.getMaxBackSpeed(track);
		if (track.progress <= 0 && speed < 0) {
			ball.speed = 0;
		} else {
			ball.speed = speed;
		}
	}

	private static void steerFast(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		int speed = ball.speed;
		if (speed < 0)
			speed += FixedMath.mul(MotionModes.getBackDeceleration(track), gameContext.seconds);
		else
			speed += FixedMath.mul(MotionModes.getAcceleration(track), gameContext.seconds);
		// The forward cap is four times the target speed.
		int maxSpeed = FixedMath.mul(MotionModes.getTargetSpeed(track), FixedMath.toFixed(4));
		if (speed > maxSpeed)
			speed = maxSpeed;
		if (speed < -MotionModes.getMaxBackSpeed(track))
			speed = -MotionModes.getMaxBackSpeed(track);
		if (track.progress <= 0 && speed < 0) {
			ball.speed = 0;
		} else {
			ball.speed = speed;
		}
	}


}
