package com.obderen.sdk;

/**
 * Holds one AdParameters instance for its whole life; applyAdParameters copies into it rather than
 * replacing it.
 */
public class AdController {

    private AdParameters adParameters = new AdParameters();

    /**
     * Returns the {@link AdParameters} instance held by this ad controller.
     */
    public AdParameters getAdParameters() {
        return adParameters;
    }

    /**
     * Logs a rotation event; only logging is done here.
     * 
     * @param sensorEvent sensor event type
     * @param value rotation value
     */
    public void logRotation(int sensorEvent, double value) {
	// Only the event type is logged; the value is not used.
	ObderenLog.verbose("obderen.Ad", "Rotate " + sensorEvent);
    }

    /**
     * Copies the given parameters into the held instance, or clears it when null is passed.
     */
    public void applyAdParameters(AdParameters parameters) {
        // Null empties both maps of the held instance instead of replacing it.
        if (parameters == null) {
            adParameters.clear();
        } else {
            adParameters.setObderenParams(parameters.getObderenParams());
            adParameters.setUserParams(parameters.getUserParams());
        }
    }

    public void onWillAppear() {
        ObderenLog.verbose("obderen.Ad", "willAppear()");
    }
}
