/*
 * Shows one level of a drill-down bar chart and opens the next level when a bar is touched.
 * onCreate reads the categories, values, chart definition and selector path from the intent,
 * titles the screen and draws the chart with this activity as its touch listener. onBarTouched
 * follows the definition's next link and fetches that level's data by reflection, passing the path
 * plus the touched category. It then starts the next activity with that data under the same extra
 * keys.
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
import nz.co.c3.c3mobile.customcharts.BarChartVertical;

public class LandscapeDrillDownActivity extends Activity implements BarTouchListener{

	public static final String ARGS_DEFINITIONS = "ARGS_DEFINITIONS";

	/**
	 * The Bundle returned by a data method must hold its arrays under the categories and values
	 * keys, because onBarTouched reads them back under those names.
	 */
	public static final String ARG_CATEGORIES = "categories";
	public static final String ARG_VALUES = "values";
	public static final String ARG_BUNDLE = "bundle";
	public static final String ARG_SELECTORS = "selectors";
	
	private ArrayList<String> _selectors;

	
	private ChartDefinition _chartDefinition;
	
	// Control
	private BarChartVertical _chart;
	
	// Data state
	private String[] _categories;
	private double[] _values;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landscape_drill_down_activity);
		
		Log.d("C3MOBILE" , "LandscapeDrillDownActvity:onCreate");
		
		// Pull data from init bundle
		try
		{
			Intent intent = getIntent();
			_categories = intent.getStringArrayExtra(ARG_CATEGORIES);
			_values = intent.getDoubleArrayExtra(ARG_VALUES);
			_chartDefinition = intent.getParcelableExtra(ARGS_DEFINITIONS);
			_selectors = intent.getStringArrayListExtra(ARG_SELECTORS);
			
			// Set text
			TextView textViewTitle = (TextView) this.findViewById(R.id.textview_title);
			
			// This construction of title is a bit odd, refactor needed.
			String title = _chartDefinition.title;
			// Appends each selector in order, so title "Cart In Today" with selectors [A, B] gives
			// "Cart In Today / A / B".
			for(int i = 0; i < _selectors.size(); i++)
			{
				title = title + " / " + _selectors.get(i);
			}
			textViewTitle.setText(title);

			// Build graph
			_chart = (BarChartVertical)findViewById(R.id.bar_chart_vertical);
			_chart.setShowXAxis(true);
			_chart.setShowYAxis(true);
			_chart.setOnBarTouchListener(this);
			
			_chart.update(_categories, _values);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onBarTouched(String category, double value) {
		
		// Any failure while loading classes, calling the data method or reading its Bundle is
		// printed and swallowed, and no screen opens.
		try
		{
			Log.d("C3MOBILE" , "LandscapeDrillDownActvity:onBarTouched");
			ChartDefinition next = _chartDefinition.next;
			// A null next marks the last level, so touching a bar there does nothing.
			if(next != null)
			{
				if(next.dataClass != null)
				{		
					Class<?> dataClass = Class.forName(next.dataClass);
					// newInstance needs a no-argument constructor, and getMethod finds only a
					// public method whose one parameter is exactly ArrayList.
					Object dataObject = dataClass.newInstance();
					Method method = dataClass.getMethod(next.dataMethod , ArrayList.class);

					// The path is copied before the category is added, so this screen's own
					// selectors stay unchanged if the user comes back to it.
					ArrayList<String> selectors = (ArrayList<String>)_selectors.clone();
					selectors.add(category);
						
					Bundle bundle = (Bundle)method.invoke(dataObject,selectors);
	
					Intent intent = new Intent(this, Class.forName(next.activityClass));
					intent.putExtra(ARG_CATEGORIES, bundle.getStringArray(ARG_CATEGORIES));
					intent.putExtra(ARG_VALUES, bundle.getDoubleArray(ARG_VALUES));
					intent.putExtra(ARGS_DEFINITIONS , next);
					intent.putExtra(ARG_SELECTORS, selectors);
					startActivity(intent);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	
	}
}
