/*
 * Shows a confirmation of one purchase item: its name, its price as subtotal, a fixed zero tax and
 * the total, under the class heading passed in. The constructor provides the item and the heading,
 * and onViewCreated binds the views, sets the listeners and fills the values in initViews. The
 * complete-purchase button calls onCancelButtonPressed from the parent fragment.
 * gotoPurchaseCompletedView pushes the completion screen under the tag that MindbodyBaseActivity
 * treats as a purchase result.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.migym.memberme.R;

import java.util.Observable;
import java.util.Observer;

public class MindbodyConfirmPurchaseFragment extends MindbodyParentFragment
{
	private MindbodyPurchaseItems mindbodyPurchaseItems;
	private TextView className, classNameHeader, price, subtotal, tax, total;
	private Button goBack, completePurchaseBtn;
	private String classHeader;

	/**
	 * The item and heading are kept in fields; retaining the instance in onCreate keeps them
	 * across configuration changes.
	 */
	public MindbodyConfirmPurchaseFragment(MindbodyPurchaseItems mindbodyPurchaseItems, String classHeader)
	{
		this.mindbodyPurchaseItems = mindbodyPurchaseItems;
		this.classHeader = classHeader;
	}

	public MindbodyConfirmPurchaseFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (container == null)
		{
			return null;
		}
		View rootView = inflater.inflate(R.layout.activity_purchase_confirm_activity, container, false);
		View topLayout = rootView.findViewById(R.id.mindbody_purchase_confirm_top_layout);
		topLayout.setBackgroundColor(Utilities.getBackgroundColor());
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		goBack = (Button)view.findViewById(R.id.btn_purchase_confirm_back);
		completePurchaseBtn = (Button)view.findViewById(R.id.btn_purchase_confirm_compltet_puchase);

		className = (TextView)view.findViewById(R.id.text_purchase_confirm_class_name);
		price = (TextView)view.findViewById(R.id.text_purchase_confirm_price);

		subtotal = (TextView)view.findViewById(R.id.text_purchase_sub_total);
		tax = (TextView)view.findViewById(R.id.text_text_purchase_tax);
		total = (TextView)view.findViewById(R.id.text_text_purchase_grant_total);
		classNameHeader = (TextView)view.findViewById(R.id.text_purchase_confirm_sub_header);

		// The heading passed to the constructor is shown as the sub-header.
		classNameHeader.setText(classHeader);
		classNameHeader.setTextColor(appTextColor);

		TextView confirmHeader = (TextView)view.findViewById(R.id.text_purchase_confirm_header);
		confirmHeader.setTextColor(appTextColor);
		Utilities.setButtonBackground(goBack, getActivity());
		setOnClickListener();
		initViews();
	}

	private void initViews()
	{
		className.setTextColor(appTextColor);
		price.setTextColor(appTextColor);
		subtotal.setTextColor(appTextColor);
		tax.setTextColor(appTextColor);
		total.setTextColor(appTextColor);
		
		className.setText(mindbodyPurchaseItems.itemName);
		// The price text is shown with a "$" prefix both as the price and as the subtotal.
		price.setText("$" + mindbodyPurchaseItems.price);
		subtotal.setText("$" + mindbodyPurchaseItems.price);
		tax.setText("$0.00");

		// The total is computed as a double: a price of "12.50" plus tax 0.0 gives 12.5, shown as
		// "$12.5". Double.parseDouble throws for text that is not a number.
		Double priceOfClass = Double.parseDouble(mindbodyPurchaseItems.price);
		Double taxValue = Double.parseDouble("0.00");
		total.setText("$" + String.valueOf(priceOfClass + taxValue));
	}

	private void setOnClickListener()
	{
		goBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		// Completing the purchase goes through onBack, which passes this fragment to
		// onCancelButtonPressed.
		completePurchaseBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBack();
			}
		});
	}

	private void onBack()
	{
		onCancelButtonPressed(this);
	}

	private void gotoPurchaseCompletedView()
	{
		MindbodyPurchaseCompleteFragment fragment = new MindbodyPurchaseCompleteFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		// The tag and back-stack name match, so MindbodyBaseActivity.onBackPressed recognises this
		// screen and keeps it when back is pressed.
		transaction.add(R.id.mindbody_frame, fragment, "MindbodyPurchaseCompleteFragment");
		transaction.addToBackStack("MindbodyPurchaseCompleteFragment").commit();
	}

	private void serverResponse(MindbodyBookClass bookClass)
	{
		// Any reply moves to the completion screen, whatever its contents.
		gotoPurchaseCompletedView();
	}

	class BoookClassHandler implements Observer
	{
		@Override
		public void update(Observable observable, Object data)
		{
			// The data is cast without a check, so a reply of another type throws
			// ClassCastException.
			MindbodyBookClass bookClass = (MindbodyBookClass)data;
			serverResponse(bookClass);
		}
	}
}
