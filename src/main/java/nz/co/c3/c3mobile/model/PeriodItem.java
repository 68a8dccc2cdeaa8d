/*
 * Pairs a display label with a span in milliseconds; toString() returns the label, so the item
 * prints as its label.
 */
package nz.co.c3.c3mobile.model;

public class PeriodItem
{
	public String _label;
	public long _milliseconds;
	
	public PeriodItem(String label, long milliseconds)
	{
		_label = label;
		_milliseconds = milliseconds;
	}
	
	public String getLabel()
	{
		return _label;
	}
	
	@Override
	public String toString()
	{
		return _label;
	}
	
	public long getMilliseconds()
	{
		return _milliseconds;
	}
}
