/*
 * Builds an arithmetic expression in text_print from key presses on a dlg_computer view and
 * evaluates it in place when '=' is pressed. Digit, dot and operator keys append their own button
 * label, so those labels must be the operator characters the evaluator scans for.
 */
package com.zenlelio.lib;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.math.BigDecimal;

/**
 * The keypad of layout dlg_computer: keys build an expression in text_print (operators + - × ÷),
 * resultNumber() replaces it by its value.
 */
public class Calculator implements View.OnClickListener {

	private static final int[] KEYS = { R.id.btn_cal_0, R.id.btn_cal_1, R.id.btn_cal_2, R.id.btn_cal_3,
			R.id.btn_cal_4, R.id.btn_cal_5, R.id.btn_cal_6, R.id.btn_cal_7, R.id.btn_cal_8, R.id.btn_cal_9,
			R.id.btn_cal_dot, R.id.btn_cal_add, R.id.btn_cal_sub, R.id.btn_cal_mul, R.id.btn_cal_div,
			R.id.btn_cal_equal, R.id.btn_cal_clear, R.id.btn_cal_back };

	private final TextView print;

	public Calculator(Context context, View root) {
		print = (TextView) root.findViewById(R.id.text_print);
		for (int id : KEYS) root.findViewById(id).setOnClickListener(this);
	}

	public void onClick(View v) {
		String text = print.getText().toString();
		int id = v.getId();
		if (id == R.id.btn_cal_equal) resultNumber();
		else if (id == R.id.btn_cal_clear) clear();
		else if (id == R.id.btn_cal_back) print.setText(text.length() > 0 ? text.substring(0, text.length() - 1) : "");
		else print.setText(text + ((Button) v).getText());
	}

	public void clear() {
		print.setText("");
	}

	/** Evaluates the expression shown, left to right with × and ÷ first, and shows the result. */
	public void resultNumber() {
		String text = print.getText().toString();
		if (text.length() == 0) return;
		try {
			double sum = 0, term = 0;
			char addOp = '+', mulOp = 0;
			int i = 0;
			while (i < text.length()) {
				// Scanning starts one past i, so a leading minus is read as part of the number:
				// "-5+2" reads -5, then 2.
				int j = i + 1;
				while (j < text.length() && "+-×÷".indexOf(text.charAt(j)) < 0) j++;
				double n = Double.parseDouble(text.substring(i, j));
				// Products and quotients build up term, and a '+' or '-' (or the end of the text)
				// adds term into sum. For example, "2+3×4" gives sum 2, then term 3×4=12, then a
				// total of 14.
				term = mulOp == 0 ? n : mulOp == '×' ? term * n : term / n;
				char op = j < text.length() ? text.charAt(j) : '+';
				if (op == '×' || op == '÷') {
					mulOp = op;
				} else {
					sum = addOp == '+' ? sum + term : sum - term;
					addOp = op;
					mulOp = 0;
				}
				i = j + 1;
			}
			// Only a trailing × or ÷, as in "2×", leaves a term not yet added, and it is added
			// here.
			if (mulOp != 0) sum = addOp == '+' ? sum + term : sum - term;
			// stripTrailingZeros shows 14.0 as "14". A division by zero gives Infinity, which
			// BigDecimal rejects with NumberFormatException, so the text stays as typed.
			String result = new BigDecimal(Double.toString(sum)).stripTrailingZeros().toPlainString();
			print.setText(result);
		} catch (NumberFormatException e) {
			// an unfinished expression stays as typed
		}
	}
}
