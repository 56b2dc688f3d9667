/*
 * Keeps all purchase transactions in one serialized file in the app's private "data" directory.
 * Each public method loads the whole list and changes it in memory; storeTransaction,
 * deleteTransaction and updateTransaction then write the whole list back with Java object
 * serialization, so each of them rewrites the entire file. A file that exists but cannot be read
 * loads as an empty list, and all I/O errors are printed and swallowed rather than reported to
 * callers.
 */
package com.syterel.com.android.migym.Data.DAO.DatabaseService;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Data.Info.PurchaseState;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.android.migym.Data.Info.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class TransactionManager {
	
	/**
	 * Passed to Context.getDir with mode 0, MODE_PRIVATE, which creates the directory on first
	 * use.
	 */
	static final String PREFERENCES_DIRECTORY = "data";
	static final String PREFERENCES_PURCHASE = "migymPurchases";
	
	public TransactionManager(){
		
	}
	
	/**
	 * Appends without looking for an entry with the same id, so repeated calls store duplicates.
	 */
	public static void storeTransaction(Context context, String transactionId, String email,
			PurchaseState state, PurchaseType type){
		Transaction transaction = new Transaction(transactionId, state, type, email);
		storeTransaction(context, transaction);
	}
	
	/**
	 * When the file does not exist yet, load returns null and the list starts empty.
	 */
	public static void storeTransaction(Context context, Transaction transaction){
		List<Transaction> list = loadTransactionList(context);
		if (list == null){
			list = new ArrayList<Transaction>();
		}
		list.add(transaction);
		storeTransactionList(context, list);
	}
	
	/**
	 * Scans in stored order and returns the first transaction of the given type whose state is
	 * Processing, Success, Failed or Expired; null means no match or no stored file.
	 */
	public static Transaction getTransactionForProcessingSuccessfulFailedOrExpiredState(
			Context context, PurchaseType type){
		List<Transaction> list = loadTransactionList(context);
		if (list != null){
			for (Transaction transaction : list){
				if (transaction.getType() == type){
					PurchaseState state = transaction.getState();
					if (state == PurchaseState.Processing 
							|| state == PurchaseState.Success 
							|| state == PurchaseState.Failed
							|| state == PurchaseState.Expired){
						return transaction;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Keeps every entry whose id differs; with no stored file nothing is written, and an id that
	 * matches nothing still rewrites the same list.
	 */
	public static void deleteTransaction(Context context, String transactionId){
		List<Transaction> list = loadTransactionList(context);
		if (list == null){
			return;
		}
		List<Transaction> newList = new ArrayList<Transaction>();
		for (Transaction transaction : list){
			if (!transaction.getTransactionId().equals(transactionId)){
				newList.add(transaction);
			}
		}
		storeTransactionList(context, newList);
	}
	
	/**
	 * Sets the state on every entry with this id and rewrites the file even when none matched.
	 */
	public static void updateTransaction(Context context, String transactionId, PurchaseState state){
		List<Transaction> list = loadTransactionList(context);
		if (list == null){
			return;
		}
		for (Transaction transaction : list){
			if (transaction.getTransactionId().equals(transactionId)){
				transaction.setState(state);
			}
		}
		storeTransactionList(context, list);
	}

	/**
	 * Overwrites the whole file with the list; write errors are only printed, so callers get no
	 * signal of failure.
	 */
	private static void storeTransactionList(Context context, List<Transaction> list){
		Log.d("TransactionManager", "Stored Transactions Count: " + list.size() );
		 
		File preferences = new File(context.getDir(PREFERENCES_DIRECTORY, 0), PREFERENCES_PURCHASE);
		ObjectOutputStream output;
		try {
			//Open File
			output = new ObjectOutputStream(new FileOutputStream(preferences));
			
			output.writeObject(list);
			output.flush();
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private static List<Transaction> loadTransactionList(Context context){
		List<Transaction> list = null;
		
		File file = new File(context.getDir(PREFERENCES_DIRECTORY, 0), PREFERENCES_PURCHASE);
		if (file.exists()){
			ObjectInputStream input;
			
			try {
				input = new ObjectInputStream(new FileInputStream(file));
				list = (List<Transaction>)input.readObject();
				input.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// Reached when the file exists but reading failed; the empty list returned means the
			// next store overwrites the unreadable file with only the caller's changes.
			if (list == null){
				return new ArrayList<Transaction>();
			}
			Log.d("TransactionManager", "Loaded Transactions Count: " + list.size() );
		}
		return list;
	}	
}
