/*
 * Holds effectiveness tables for different game generations in quarter units and combines two rows
 * of one table into a single 19-entry row. getEffectiveness asks selectChart for the table that
 * matches the generation in the settings. It checks both indices against that table's row count
 * and multiplies the two rows entry by entry in multiplyRow. toMultiplier turns any resulting byte
 * back into a float factor. An index past the end of a shorter table yields an all-neutral row
 * instead.
 */
package com.calvonor.pokedex2;

// Effectiveness values are stored in quarters: 0 = none, 2 = half, 4 = normal, 8 = double.
public class TypeChart
{
    /**
     * 19 rows of 19 entries, indexed as [row][column].
     */
    static byte[][] chartGen6 = {
        { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 4, 4, 4, 4, 0, 4, 4, 4, 4 },
        { 4, 4, 2, 8, 2, 4, 2, 4, 4, 8, 4, 4, 2, 8, 4, 4, 4, 2, 2 },
        { 4, 4, 2, 2, 8, 8, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 2, 4 },
        { 4, 4, 8, 2, 2, 2, 8, 4, 8, 2, 8, 4, 8, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 2, 4, 4, 4, 8, 2, 4, 4, 4, 4, 4, 4, 2, 4 },
        { 4, 4, 8, 4, 4, 4, 2, 8, 4, 4, 4, 4, 4, 8, 4, 4, 4, 8, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 8, 8, 2, 2, 4, 4, 2, 4, 8 },
        { 4, 4, 4, 4, 2, 4, 4, 2, 2, 8, 4, 8, 2, 4, 4, 4, 4, 4, 2 },
        { 4, 4, 4, 8, 8, 0, 8, 4, 2, 4, 4, 4, 4, 2, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 2, 8, 8, 2, 4, 0, 4, 4, 2, 8, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 2, 4, 4, 4, 2, 8, 4, 8, 4, 8, 4, 4 },
        { 4, 4, 8, 4, 2, 4, 4, 2, 4, 2, 8, 4, 4, 8, 4, 4, 4, 4, 4 },
        { 4, 2, 2, 8, 8, 4, 4, 8, 2, 8, 2, 4, 4, 4, 4, 4, 4, 8, 4 },
        { 4, 0, 4, 4, 4, 4, 4, 0, 2, 4, 4, 4, 2, 4, 8, 4, 8, 4, 4 },
        { 4, 4, 2, 2, 2, 2, 8, 4, 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 8 },
        { 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 4, 0, 8, 4, 2, 4, 2, 4, 8 },
        { 4, 2, 8, 4, 2, 4, 2, 8, 0, 8, 2, 2, 2, 2, 4, 2, 4, 2, 2 },
        { 4, 4, 4, 4, 4, 4, 4, 2, 8, 4, 4, 4, 2, 4, 4, 0, 2, 8, 4 },
        };
    
    /**
     * 18 rows of 19 entries, so indices 18 and up fall back to the neutral row in
     * getEffectiveness.
     */
    static byte[][] chartDefault = {
        { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 4, 4, 4, 4, 0, 4, 4, 4, 4 },
        { 4, 4, 2, 8, 2, 4, 2, 4, 4, 8, 4, 4, 2, 8, 4, 4, 4, 2, 4 },
        { 4, 4, 2, 2, 8, 8, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 2, 4 },
        { 4, 4, 8, 2, 2, 2, 8, 4, 8, 2, 8, 4, 8, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 2, 4, 4, 4, 8, 2, 4, 4, 4, 4, 4, 4, 2, 4 },
        { 4, 4, 8, 4, 4, 4, 2, 8, 4, 4, 4, 4, 4, 8, 4, 4, 4, 8, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 8, 8, 2, 2, 4, 4, 2, 4, 4 },
        { 4, 4, 4, 4, 2, 4, 4, 2, 2, 8, 4, 8, 2, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 8, 8, 0, 8, 4, 2, 4, 4, 4, 4, 2, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 2, 8, 8, 2, 4, 0, 4, 4, 2, 8, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 2, 4, 4, 4, 2, 8, 4, 8, 4, 8, 4, 4 },
        { 4, 4, 8, 4, 2, 4, 4, 2, 4, 2, 8, 4, 4, 8, 4, 4, 4, 4, 4 },
        { 4, 2, 2, 8, 8, 4, 4, 8, 2, 8, 2, 4, 4, 4, 4, 4, 4, 8, 4 },
        { 4, 0, 4, 4, 4, 4, 4, 0, 2, 4, 4, 4, 2, 4, 8, 4, 8, 4, 4 },
        { 4, 4, 2, 2, 2, 2, 8, 4, 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 4, 0, 8, 4, 2, 4, 2, 4, 4 },
        { 4, 2, 8, 4, 2, 4, 2, 8, 0, 8, 2, 2, 2, 2, 2, 2, 2, 2, 4 },
        };
    
    /**
     * Only 16 rows, so indices 16 to 18 fall back to the neutral row while this chart is selected.
     */
    static byte[][] chartGen1 = {
        { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 4, 4, 4, 4, 0, 4, 4, 4, 4 },
        { 4, 4, 2, 8, 2, 4, 4, 4, 4, 8, 4, 4, 2, 8, 4, 4, 4, 4, 4 },
        { 4, 4, 2, 2, 8, 8, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 8, 2, 2, 2, 8, 4, 8, 2, 8, 4, 8, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 2, 4, 4, 4, 8, 2, 4, 4, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 8, 4, 4, 4, 2, 8, 4, 4, 4, 4, 4, 8, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 8, 8, 2, 2, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 2, 4, 4, 2, 2, 8, 4, 8, 8, 4, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 8, 8, 0, 8, 4, 2, 4, 4, 4, 4, 2, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 2, 8, 8, 2, 4, 0, 4, 4, 2, 8, 4, 4, 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 2, 4, 4, 4, 2, 8, 4, 0, 4, 4, 4, 4 },
        { 4, 4, 8, 4, 2, 4, 4, 2, 8, 2, 8, 4, 4, 8, 4, 4, 4, 4, 4 },
        { 4, 2, 2, 8, 8, 4, 4, 8, 2, 8, 2, 4, 4, 4, 4, 4, 4, 4, 4 },
        { 4, 0, 4, 4, 4, 4, 4, 0, 2, 4, 4, 4, 4, 4, 8, 4, 4, 4, 4 },
        { 4, 4, 2, 2, 2, 2, 8, 4, 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 4 },
        };
    
    /**
     * Example: 8 gives 2.0, 2 gives 0.5, and a combined value of 16 gives 4.0 or 1 gives 0.25.
     */
    public static float toMultiplier(byte byteValue)
    {
        return ((float) byteValue) / 4f;
    }

    /**
     * Both indices pick rows of the selected chart, and the returned row is their product per
     * column. Settings must be non-null, since selectChart reads the generation from it.
     */
    public static byte[] getEffectiveness(int attType, int defType, SettingsStore settings)
    {
        byte[][] typeChart = selectChart(settings);
        
        if ((typeChart.length > attType) && (typeChart.length > defType))
        {
            byte[] attData = typeChart[attType];
            byte[] defData = typeChart[defType];
            
            return multiplyRow(attData, defData);
        }
        else
        {
            // Returns a fresh array of 19 entries of 4, a factor of 1 in every column, so callers
            // can index all 19 columns whichever chart was selected.
            return new byte[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
        }
    }

    /**
     * Reads exactly 19 entries from each array, so shorter rows would throw
     * ArrayIndexOutOfBoundsException.
     */
    static byte[] multiplyRow(byte[] attData, byte[] defData)
    {
        byte[] multipliedData = new byte[19];
        
        for (int j = 0; j < 19; j++)
        {
            // Shifting by 2 keeps the product in quarter units
            multipliedData[j] = (byte) ((attData[j] * defData[j]) >> 2);
        }
            
        return multipliedData;
    }
    
    /**
     * Generation 6 and later use chartGen6 and generation 1 uses chartGen1. Every other value uses
     * chartDefault.
     */
    static byte[][] selectChart(SettingsStore settings)
    {
        int genNumber = settings.getGameGeneration();
        byte[][] chart;
        
        if (genNumber >= 6)
        {
            chart = chartGen6;
        }
        else if (genNumber == 1)
        {
            chart = chartGen1;
        }
        else
        {
            chart = chartDefault;
        }
        
        return chart;
    }
}
