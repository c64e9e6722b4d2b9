package se.lanteno.taltetro.cell;

/**
 * A forecast cell that shows temperatures in configurable units.
 */
public interface ForecastBinder {
    void setTempUnits(String tempUnits);
}
