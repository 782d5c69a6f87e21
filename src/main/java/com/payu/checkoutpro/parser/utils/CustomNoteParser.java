/*
 * Turns raw note maps into CustomNote objects, keeping only maps whose custom_note value is a
 * String and attaching the PaymentType values named in custom_note_category. Input order is kept,
 * and the result is a new list.
 */
package com.payu.checkoutpro.parser.utils;

import com.payu.base.models.CustomNote;
import com.payu.base.models.PaymentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class CustomNoteParser {

    public static final CustomNoteParser INSTANCE;

    public final ArrayList<CustomNote> parseCustomNotes(ArrayList<HashMap<String, Object>> customNotes) {
        ArrayList customNotesList = new ArrayList();
        // Iterates over the copy that toList makes, so the caller's list is only read.
        Iterator iterator = CollectionsKt.toList(customNotes).iterator();

        while(iterator.hasNext()) {
            HashMap parsedCustomNote = (HashMap)iterator.next();
            Object value = parsedCustomNote.get("custom_note");
            String noteText;
            if (value instanceof String) {

                noteText = (String) value;
            }
            else
                noteText = null;

            // A map without a String note is dropped entirely, even when it carries categories.
            if (noteText != null) {
                PaymentType paymentType;
                ArrayList paymentTypeList = new ArrayList();
                value = parsedCustomNote.get("custom_note_category");
                ArrayList paymentTypeNames = value instanceof ArrayList ? (ArrayList) value : null;

                if (paymentTypeNames != null) {
                    for (Object paymentTypeName : paymentTypeNames)
                    {
                        // Each category must be a String that exactly matches a PaymentType
                        // constant name; anything else throws and aborts the whole parse.
                        paymentType = PaymentType.valueOf(
                                (String) paymentTypeName
                        );
                        paymentTypeList.add(paymentType);
                    }
                }

                // A missing or non-list category gives a note with an empty payment type list.
                CustomNote customNote = new CustomNote(noteText, paymentTypeList);
                customNotesList.add(customNote);
            }
        }

        return customNotesList;

        }

    static {
        INSTANCE = new CustomNoteParser();
    }
}
