/*
 * Holds one tag read as an Android Parcelable: its transport kind, a reader model inferred from
 * the EPC text, the EPC, serial, GTIN, note and a length. The text constructors derive the model
 * through detectModel, while the Parcel constructor restores the stored model code instead of
 * re-detecting it. writeToParcel and the Parcel constructor share one field order, which must stay
 * in step. Equality and hashing use model, EPC and GTIN, and equals adds serial only when this
 * object's serial is non-empty.
 */
package com.drametix.tagaccess.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import app.bluetooth.state.TransportType;
import app.bluetooth.support.NumericStrings;
import app.reader.setting.ReaderModel;

import java.util.Locale;

public class TagInfo implements Parcelable {
    /**
     * Android uses this to rebuild instances and arrays from a Parcel; each instance goes through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<TagInfo> CREATOR = new Parcelable.Creator<TagInfo>()
    {
        @Override
        public TagInfo createFromParcel( Parcel in ) {
            return new TagInfo( in );
        }

        @Override
        public TagInfo[] newArray( int size ) {
            return new TagInfo[size];
        }
    };

    private volatile TransportType kind;
    private volatile ReaderModel model;
    private volatile String epc;
    private volatile String serial;
    private volatile String gtin;
    private volatile int length;
    private volatile String note;

    /**
     * Reads kind and model as int codes, then epc, serial, gtin and note, and finally length,
     * exactly as writeToParcel writes them; a change on either side alone shifts every later
     * field.
     */
    public TagInfo(Parcel reader) {
        kind = TransportType.fromCode(reader.readInt());
        model = ReaderModel.fromCode(reader.readInt());
        epc = reader.readString();
        serial = reader.readString();
        gtin = reader.readString();
        note = reader.readString();
        length = reader.readInt();
    }

    /**
     * serial is set empty, which makes equals use the model, EPC and GTIN branch; length keeps the
     * int default 0.
     */
    public TagInfo(TransportType type, String epc, String note) {
        this.kind = type;
        this.model = detectModel(epc);
        this.epc = epc;
        this.serial = "";
        this.gtin = "";
        this.note = note;
    }

    public TagInfo(TransportType type, String epc, String gtin, String note, int length) {
        this.kind = type;
        this.model = detectModel(epc);
        this.epc = epc;
        this.serial = "";
        this.gtin = gtin;
        this.note = note;
        this.length = length;
    }

    /**
     * Lets callers test an EPC without building a TagInfo; a null or empty EPC counts as unknown.
     */
    public static boolean isKnownModel(String epc) {
        return detectModel( epc ) != ReaderModel.Unknown;
    }

    /**
     * Tests fixed substrings in order against the EPC uppercased with Locale.US, so the result
     * does not depend on the device locale. For example, "abRp902" becomes "ABRP902" and yields
     * RP902, and an EPC holding both RP902 and HT730 resolves to RP902.
     */
    private static ReaderModel detectModel(String epc) {
        if( NumericStrings.isNullOrEmpty(epc) )
            return ReaderModel.Unknown;

        String Epc = epc.toUpperCase(Locale.US);

        if( Epc.contains( "RP902" ) )
            return ReaderModel.RP902;

        if( Epc.contains( "HT730" ) )
            return ReaderModel.HT730;

        if( Epc.contains( "RG768" ) )
            return ReaderModel.RG768;

        return ReaderModel.Unknown;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        TagInfo item = (TagInfo) object;
        boolean flag;

        // 无序列号时按型号、EPC 和 GTIN 比较
        if( NumericStrings.isNullOrEmpty(this.serial ) ) {
            flag = (this.model == item.getModel())
                   && (this.epc.equals(item.getEpc()))
                   && (this.gtin.equals(item.getGtin()));
        }
        else {
            flag = (this.model == item.getModel())
                   && (this.epc.equals(item.getEpc()))
                   && (this.serial.equals(item.getSerial()))
                   && (this.gtin.equals(item.getGtin()));
        }

        return flag;
    }

    @Override
    public int hashCode() {
        // serial is left out because equals does not always compare it
        int result = (model == null) ? 0 : model.hashCode();
        result = 31 * result + ((epc == null) ? 0 : epc.hashCode());
        result = 31 * result + ((gtin == null) ? 0 : gtin.hashCode());
        return result;
    }

    public String getEpc() {
        return epc;
    }

    public String getGtin() {
        return gtin;
    }

    public String getNote() {
        return note;
    }

    public String getSerial() {
        return serial;
    }

    public int getLength() {
        return length;
    }

    public ReaderModel getModel() {
        return this.model;
    }

    /**
     * note and length are not printed, and an empty serial shows as [].
     */
    @Override
    public String toString() {
        return String.format(
                Locale.US,
                "%s, %s, [%s], [%s], [%s]",
                kind, model, epc, serial, gtin
        );
    }

    /**
     * kind and model are dereferenced for their codes, so both must be non-null; detectModel never
     * returns null, but kind comes straight from the caller.
     */
    @Override
    public void writeToParcel(Parcel writer, int flags ) {
        writer.writeInt( kind.getCode() );
        writer.writeInt( model.getCode() );
        writer.writeString( epc );
        writer.writeString( serial );
        writer.writeString( gtin );
        writer.writeString( note );
        writer.writeInt( length );
    }
}
