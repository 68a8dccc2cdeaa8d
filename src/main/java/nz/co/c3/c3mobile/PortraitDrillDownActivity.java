/*
 * Shows one level of a drill-down bar chart and opens the next level when a bar is tapped.
 * onCreate reads the categories, values, chart definition and selector path from the launching
 * intent. It titles the screen and draws the horizontal bar chart. onBarTouched follows the
 * definition's next link: it calls that level's data provider by reflection with the selector path
 * extended by the tapped category, and starts the next activity with the returned data and the
 * same extra keys. Each level can therefore launch the next as long as the definitions chain on.
 */
package nz.co.c3.c3mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import nz.co.c3.c3mobile.charts.BarTouchListener;
import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.customcharts.BarChartHorizontal;

public class PortraitDrillDownActivity extends Activity implements BarTouchListener {

	public static final String ARG_CATEGORIES = "categories";
	public static final String ARG_VALUES = "values";
	public static final String ARG_BUNDLE = "bundle";
	public static final String ARGS_DEFINITIONS = "ARGS_DEFINITIONS";
	public static final String ARG_SELECTORS = "selectors";

	private BarChartHorizontal _chart;

	private String[] _categories;
	private double[] _values;
	private ChartDefinition _chartDefinition;
	private ArrayList<String> _selectors;
	
	
	/**
	 * Any missing extra makes this step throw, for example a null definition or selector list. The
	 * exception is printed and the chart stays empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_portrait_drill_down);
	    
	    Log.d("C3MOBILE", "PortraitDrillDownActvity:onCreate");

	    try {
	    	Intent intent = getIntent();
	    	_categories = intent.getStringArrayExtra(ARG_CATEGORIES);
	    	_values = intent.getDoubleArrayExtra(ARG_VALUES);
	    	_chartDefinition = intent.getParcelableExtra(ARGS_DEFINITIONS);
	    	_selectors = intent.getStringArrayListExtra(ARG_SELECTORS);
	    	
	    	TextView textViewTitle = (TextView)findViewById(R.id.textview_title);
	    	String title = _chartDefinition.title;
	    	// Appends each selector to the definition title. For example, "Sales" with selectors
	    	// North and Shop 3 becomes "Sales / North / Shop 3".
	    	for (int i=0;i<_selectors.size();i++) {
	    		title += " / " + _selectors.get(i);
	    	}
	    	textViewTitle.setText(title);
	    	
	    	_chart = (BarChartHorizontal)findViewById(R.id.bar_chart_horizontal);
	    	_chart.setShowXAxis(true);
	    	_chart.setShowYAxis(true);
	    	_chart.setBarLabelType(BarChartHorizontal.BAR_LABEL_VALUE);
	    	_chart.setOnBarTouchListener(this);
	    	_chart.update(_categories, _values);
	    	
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
	
	/**
	 * Does nothing when the definition has no next level or that level has no data class.
	 * Reflection or launch failures are printed and no activity starts.
	 */
	@Override
	public void onBarTouched(String category, double value) {
		// Check to see if we have drill down charts built into our definitions
		try {
			
			Log.d("C3MOBILE", "PortraitDrillDownActvity:onBarTouched");

			ChartDefinition def = _chartDefinition.next;
			
			if (def != null && def.dataClass != null) { 
				// The chart has a data provider for the next chart
				Class<?> cls = Class.forName(def.dataClass);
				// The data class needs a public no-argument constructor and a public method named
				// by dataMethod that takes one ArrayList and returns a Bundle.
				Object inst = cls.newInstance();
				Method method = cls.getMethod(def.dataMethod, ArrayList.class);
				// Works on a copy, so this screen's own selector path is unchanged if the user
				// comes back and taps another bar.
				ArrayList<String> selectors = (ArrayList<String>)_selectors.clone();
				selectors.add(category);
				Bundle bundle = (Bundle) method.invoke(inst, selectors);
	    		Intent intent = new Intent(this, Class.forName(def.activityClass));    		
	    		intent.putExtra(ARG_CATEGORIES, bundle.getStringArray(ARG_CATEGORIES));
	    		intent.putExtra(ARG_VALUES, bundle.getDoubleArray(ARG_VALUES));
	    		intent.putExtra(ARGS_DEFINITIONS, def);
	    		intent.putExtra(ARG_SELECTORS, selectors);
	    	    startActivity(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
