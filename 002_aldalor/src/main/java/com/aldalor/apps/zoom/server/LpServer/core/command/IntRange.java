package com.aldalor.apps.zoom.server.LpServer.core.command;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;

/**
 * Class representing an integer range expression.
 * <br/>This class can be used to represent an integer range expression
 * in a (common) IIP protocol command, e.g.:
 * <ul>
 * <li> RANGE = "RANGE n"
 * <li> RANGE = "RANGE n1-n2"
 * <li> RANGE = "RANGE *"
 * </ul><br/>
 * To use this class, create an empty <code>IntRange</code>, then call
 * the appropriate "setXXX" method, or, alternatively, create an
 * <code>IntRange</code> from a <code>String</code> expression, then
 * call the appropriate "getXXX" method to extract the range info.
 * <br/>The method <code>getMode</code> returns a flag indicating the type of range.
 */
public final class IntRange
{
    private static final char SEPARATOR = '-';

    private int   low;
    private int   high;
    /**
     * -1 marks a range that no constructor or setter has filled in yet.
     */
    private short mode = -1;

    public IntRange()
    {}

    /**
     * param String expression
     * @exception NumberFormatException NumberFormatException from
     * Integer.parseInt()
     * @exception InvalidRangeException if the second integer is less
     * than the first
     */
    public IntRange(String expression) throws
            NumberFormatException, InvalidRangeException
    {
        // "*" means all: both bounds become -1 and mode 2.
        if(expression.equals("*"))
        {
            low = high = -1;
            mode = 2;
        }
        else
        {
        	// Starting the search at 1 lets a negative low bound parse: "-3-5" gives low -3, high
        	// 5.
        	int sep = expression.indexOf(SEPARATOR, 1); // skip a leading minus sign
            if(sep != -1)
            {
                low = Integer.parseInt(expression.substring(0, sep));
                high = Integer.parseInt(expression.substring(sep + 1));
                // Equal bounds are allowed: "4-4" is a range of one value with mode 1.
                if(high < low)
                    throw new InvalidRangeException(
                        "CONTRANGE Error: int1-int2. int1 must be less than or equal to int2.");
                mode = 1;
            }
            else
            {
                // No separator: a single value, so "7" gives low = high = 7 and mode 0.
                low = Integer.parseInt(expression);
                high = low;
                mode = 0;
            }
        }
    }

    /**
     * Gets the high integer component of this range.
     * @return int. If all then -1
     */
    public int getHigh()
    { return high; }

    /**
     * Gets the low integer component of this range.
     * @return int. If all then -1
     */
    public int getLow()
    { return low; }

    /**
     * Gets the range mode.
     * @return short
     *         ==-1 if unknown (ie. not initialized)
     *         ==0 if single -> "ONE"
     *         ==1 if range -> "ONE-TWO"
     *         ==2 if all -> "*"
     */
    public short getMode()
    { return mode; }

    /**
     * Sets this range to a-b; b must not be less than a.
     */
    public synchronized void setRange(int a, int b)
            throws InvalidRangeException
    {
        if(b < a) throw new InvalidRangeException(
            "CONTRANGE Error: int1-int2. int1 must be less than or equal to int2.");
        low = a;
        high = b;
        mode = 1;
    }
    public synchronized void setAll()
    {
    	low = high = -1;
    	mode = 2;
    }
    public synchronized void setSingle(int a)
    {
    	low = a;
    	high = low;
    	mode = 0;
    }
}
