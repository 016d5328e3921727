/*
 * Lets the user pick an area from the local list and then a school in that area, both in one
 * ListView. The screen has two modes, and the mode is decided only by whether an area is selected.
 * Tapping an area switches to its schools. Tapping a school saves both ids through SaveLoginInfo
 * and ends the screen.
 */
package com.gartetor.school;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;

import java.util.List;

/**
 * Choice of the area, then of a school in it. The chosen ids are saved and the screen finishes
 * with RESULT_OK; back from the school list returns to the areas.
 */
public class SchoolDistrictActivity extends Activity implements AdapterView.OnItemClickListener {

	private TextView tvTitle;
	private ListView lvSchools;
	private SqliteSchoolsDao schoolsDao;
	private List<AreaInfo> areas;
	private List<SchoolInfo> schools;
	/**
	 * Null means the list shows areas, and non-null means it shows this area's schools.
	 * onItemClick and onBackPressed both branch on it.
	 */
	private AreaInfo selectedArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_district);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvSchools = (ListView) findViewById(R.id.lvSchools);
		lvSchools.setEmptyView(findViewById(R.id.tvEmpty));
		lvSchools.setOnItemClickListener(this);
		schoolsDao = SqliteSchoolsDao.getInstance(this);
		showAreas();
	}

	private void showAreas() {
		// Clearing the selection returns the screen to area mode, which is also how back from the
		// school list works.
		selectedArea = null;
		schools = null;
		tvTitle.setText(R.string.select_area);
		areas = schoolsDao.getAreas();
		lvSchools.setAdapter(new ArrayAdapter<AreaInfo>(this,
				android.R.layout.simple_list_item_1, areas));
	}

	private void showSchools(AreaInfo area) {
		selectedArea = area;
		tvTitle.setText(area.getName());
		schools = schoolsDao.getSchools(area.getId());
		lvSchools.setAdapter(new ArrayAdapter<SchoolInfo>(this,
				android.R.layout.simple_list_item_1, schools));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes whichever list the adapter currently shows, so it must be read
		// against areas or schools according to the mode.
		if (selectedArea == null) {
			showSchools(areas.get(position));
		} else {
			SchoolInfo school = schools.get(position);
			// The area id is saved together with the school, because other screens look up the
			// area by its own saved id.
			SaveLoginInfo.saveAreaId(this, selectedArea.getId());
			SaveLoginInfo.saveSchoolId(this, school.getId());
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// In school mode back goes up one level to the areas. Only in area mode does it close the
		// screen.
		if (selectedArea != null) {
			showAreas();
		} else {
			super.onBackPressed();
		}
	}
}
