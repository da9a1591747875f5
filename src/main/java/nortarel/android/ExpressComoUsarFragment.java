/*
 * Shows one page of a step-by-step guide: the page's image and text come from resource ids, and a
 * row of six circles marks which step is current. The constructor stores the three values as
 * fragment arguments. onCreate copies them into fields, and onCreateView then reads those fields
 * to fill the inflated layout. Tapping either the close-and-back container or the exit icon
 * finishes the hosting activity, which ends the whole guide rather than only this page.
 */
package nortarel.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ExpressComoUsarFragment extends Fragment {

	
	/**
	 * These three fields hold nothing until onCreate copies them from the arguments; the framework
	 * runs onCreate before onCreateView, which reads them.
	 */
	private int textResourceId;
	private int imageResourceId;
	private int paso;
	private View ll_express_como_cerraryvolver;
	
	
	/**
	 * paso is 1-based. Step 1 highlights the first circle, and a value outside 1..6 leaves all six
	 * circles white. The values go in the arguments, which the system keeps when it rebuilds the
	 * page with the empty constructor.
	 */
	public ExpressComoUsarFragment(int imageResourceId, int textResourceId, int paso) {
		
		Bundle args = new Bundle();
		args.putInt("imageResourceId", imageResourceId);
		args.putInt("textResourceId", textResourceId);
		args.putInt("paso", paso);
		setArguments(args);
	}
	
	/**
	 * onCreate reads getArguments() with no check, so the arguments must already be attached
	 * before the fragment is created.
	 */
	public ExpressComoUsarFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key makes getInt return 0, so a page built without arguments gets a resource
		// id of 0 and step 0, which highlights no circle.
		imageResourceId = getArguments().getInt("imageResourceId");
		textResourceId = getArguments().getInt("textResourceId");
		paso = getArguments().getInt("paso");

		Log.e("Test", "hello");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Every step inflates the same layout; only the text, the image and the highlighted circle
		// change.
		View view = inflater.inflate(R.layout.express_como_usar_paso1, container, false);
		
		TextView textView = (TextView) view.findViewById(R.id.tv_texto_como_usar);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_imagen_como_usar);
		ImageView iv_circulo_1 = (ImageView) view.findViewById(R.id.iv_como_usar_circulo_1);
		ImageView iv_circulo_2 = (ImageView) view.findViewById(R.id.iv_como_usar_circulo_2);
		ImageView iv_circulo_3 = (ImageView) view.findViewById(R.id.iv_como_usar_circulo_3);
		ImageView iv_circulo_4 = (ImageView) view.findViewById(R.id.iv_como_usar_circulo_4);
		ImageView iv_circulo_5 = (ImageView) view.findViewById(R.id.iv_como_usar_circulo_5);
		ImageView iv_circulo_6 = (ImageView) view.findViewById(R.id.iv_como_usar_circulo_6);
		ImageView iv_paso1_salir = (ImageView) view.findViewById(R.id.iv_paso1_salir);

		textView.setText(textResourceId);
		imageView.setImageResource(imageResourceId);

		// The list order follows the step order, so index i stands for step i + 1.
		List<ImageView> liv = new ArrayList<ImageView>();
		liv.add(iv_circulo_1);
		liv.add(iv_circulo_2);
		liv.add(iv_circulo_3);
		liv.add(iv_circulo_4);
		liv.add(iv_circulo_5);
		liv.add(iv_circulo_6);

		//Marcamos en azul el circulo del paso actual
		for(int i = 0; i < liv.size(); i++)
		{
			// With paso = 3, only index 2 (the third circle) matches and turns blue; the other
			// five are set white. Every circle is set on each pass, so no colour carries over from
			// an earlier view.
			if(i == (paso-1))
				liv.get(i).setImageResource(R.drawable.circulo_azul);
			else
				liv.get(i).setImageResource(R.drawable.circulo_blanco);
		}
		// The close container and the exit icon below both end the activity, not just this page.
		ll_express_como_cerraryvolver = view.findViewById(R.id.ll_express_como_cerraryvolver);
		ll_express_como_cerraryvolver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		iv_paso1_salir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}


}
