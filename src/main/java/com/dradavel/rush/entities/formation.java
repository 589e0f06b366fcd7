/*
 * Holds one formation as strings: a team type, a name, an id and one value for each slot, from QB
 * through DEF. Every field is public and also has a getter and a setter. Nothing in the class
 * converts or validates the values, so a slot stays null until it is set.
 */
package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class formation implements Parcelable{

		public String TeamType;
		public String Name;
		public String QB;
		public String RB;
		public String WR;
		public String TE;
		public String K;
		public String DL;
		public String LB;
		public String DB;
		public String DEF;
		public String Id;
		
		public String getTeamType() {
			return TeamType;
		}
		public void setTeamType(String teamType) {
			TeamType = teamType;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getRB() {
			return RB;
		}
		public void setRB(String rB) {
			RB = rB;
		}
		public String getQB() {
			return QB;
		}
		public void setQB(String qB) {
			QB = qB;
		}
		public String getWR() {
			return WR;
		}
		public void setWR(String wR) {
			WR = wR;
		}
		public String getTE() {
			return TE;
		}
		public void setTE(String tE) {
			TE = tE;
		}
		public String getK() {
			return K;
		}
		public void setK(String k) {
			K = k;
		}
		public String getDL() {
			return DL;
		}
		public void setDL(String dL) {
			DL = dL;
		}
		public String getLB() {
			return LB;
		}
		public void setLB(String lB) {
			LB = lB;
		}
		public String getDB() {
			return DB;
		}
		public void setDB(String dB) {
			DB = dB;
		}
		public String getDEF() {
			return DEF;
		}
		public void setDEF(String dEF) {
			DEF = dEF;
		}
		public String getId() {
			return Id;
		}
		public void setId(String id) {
			Id = id;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
		}
}
