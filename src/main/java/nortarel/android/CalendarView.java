package nortarel.android;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * Month view of the Express date step: getMonth() is the shown month, 1 = January.
 */
public class CalendarView extends View {
	private Calendar mes = Calendar.getInstance();

	public CalendarView(Context context) {
		super(context);
	}
	public int getMonth() {
		return mes.get(Calendar.MONTH) + 1;
	}
}
