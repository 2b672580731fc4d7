package com.mibetec.itamsmobile.datamodel;

import com.orm.SugarRecord;
import com.orm.query.Select;

import java.util.Date;
import java.util.List;

/**
 * Sugar ORM record for the app user. getData treats the table as holding one user row.
 */
public class UtilUserMdl extends SugarRecord {

    public String KodePemakai;          // Kode user
    public String NamaPemakai;          // Nama
    public String AlamatEmail;          // Alamat Email
    public String SandiPemakai;         // Sandi
    public String LastSandiPemakai;     // Sandi Terakhir
    public Date SalahWaktu;             // Waktu salah password

    public int SalahCounter;            // Jumlah salah password
    public int SandiKadaluarsa;         // Berapa hari sandi kadaluarsa
    public Date SandiDiubah;            // Tanggal sandi pemakai diubah
    public boolean bNew;                // Pemakai baru
    public boolean bLock;               // User dikunci
    public boolean bExpired;            // Password expired
    public boolean bLogin;

    public boolean SuperUser;

    public boolean Aktif;

    public boolean Pusat;
    public String KodeCabang;
    public String CompName;
    public String Token;
    public String KodeKaryawan;
    public String KodeGroup;

    public String Versi;

    /**
     * Returns the first row in query order. When the table is empty it returns null, so callers
     * must check for null.
     */
    public static UtilUserMdl getData(){
        List<UtilUserMdl> list = Select.from(UtilUserMdl.class).list();
        if (list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }
}
