package com.jalnetro.jalnetro.other;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The delivery details the user entered before, newest first, kept in a file of the app between
 * runs. The delivery address screen offers them as suggestions.
 */
public class DeliveryAddressesHistory implements Serializable {

    /**
     * A fixed id lets files saved by earlier builds still be read. Changing it makes old files
     * fail to load, which gives an empty history.
     */
    private static final long serialVersionUID = 1L;

    private static final String TAG = "DeliveryAddressesHistory";

    /** Name of the file in the app's files folder */
    private static final String FILE_NAME = "delivery_addresses_history";

    /** The entered details, newest first */
    private ArrayList<Entry> mEntries = new ArrayList<>();

    /**
     * One delivery: the address, phone and postcode entered together.
     */
    private static class Entry implements Serializable {

        /**
         * Entry is stored inside the history file, so the same rule as the outer serialVersionUID
         * applies.
         */
        private static final long serialVersionUID = 1L;

        private final String mAddress;
        private final String mPhone;
        private final String mPostcode;

        private Entry(String address, String phone, String postcode) {
            mAddress = address;
            mPhone = phone;
            mPostcode = postcode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Entry entry = (Entry) o;

            // remove() in addToHistory depends on this equality. A null field throws here.
            return mAddress.equals(entry.mAddress)
                    && mPhone.equals(entry.mPhone)
                    && mPostcode.equals(entry.mPostcode);
        }

        @Override
        public int hashCode() {
            int result = mAddress.hashCode();
            result = 31 * result + mPhone.hashCode();
            result = 31 * result + mPostcode.hashCode();
            return result;
        }
    }

    /**
     * Reads the history saved by {@link #saveToFile(Context)}.
     * @return the saved history, or an empty one when nothing was saved or the file can't be read.
     */
    public static DeliveryAddressesHistory loadFromFile(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return new DeliveryAddressesHistory();
        }
        // Any read failure gives an empty history instead of an exception; the next save
        // overwrites the file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (DeliveryAddressesHistory) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            IWLogs.e(TAG, "Could not read the delivery history: " + e);
            return new DeliveryAddressesHistory();
        }
    }

    /**
     * Writes the history to the app's files folder.
     */
    public void saveToFile(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // FileOutputStream truncates the old file before writing.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(this);
        } catch (IOException e) {
            IWLogs.e(TAG, "Could not save the delivery history: " + e);
        }
    }

    /**
     * Puts a delivery at the top of the history; the same delivery entered before moves up.
     */
    public void addToHistory(String address, String phone, String postcode) {
        Entry entry = new Entry(address, phone, postcode);
        // Removing first keeps each delivery once in the list, so re-entering it only moves it to
        // the top.
        mEntries.remove(entry);
        mEntries.add(0, entry);
    }

    /**
     * @return the different addresses, newest first.
     */
    public ArrayList<String> getAddresses() {
        // LinkedHashSet keeps the first, newest occurrence in order. Entries (A,1), (B,1), (A,2)
        // give addresses A, B and phones 1, 2.
        LinkedHashSet<String> addresses = new LinkedHashSet<>();
        for (Entry entry : mEntries) {
            addresses.add(entry.mAddress);
        }
        return new ArrayList<>(addresses);
    }

    /**
     * @return the different phone numbers, newest first.
     */
    public ArrayList<String> getPhones() {
        LinkedHashSet<String> phones = new LinkedHashSet<>();
        for (Entry entry : mEntries) {
            phones.add(entry.mPhone);
        }
        return new ArrayList<>(phones);
    }

    /**
     * @return the different postcodes, newest first.
     */
    public ArrayList<String> getPostcodes() {
        LinkedHashSet<String> postcodes = new LinkedHashSet<>();
        for (Entry entry : mEntries) {
            postcodes.add(entry.mPostcode);
        }
        return new ArrayList<>(postcodes);
    }
}
