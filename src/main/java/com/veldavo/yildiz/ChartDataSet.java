/*
 * Declares an empty public class with no fields or methods.
 */
package com.veldavo.yildiz;

public class ChartDataSet 
{
}
