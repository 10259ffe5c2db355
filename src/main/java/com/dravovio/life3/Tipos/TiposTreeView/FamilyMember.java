/*
 * Holds one person in the family tree as plain fields with getters and setters, filled through one
 * of several constructors that each set a different subset. Fields a constructor skips stay null,
 * or 0 for photoID and idade. Only the fourteen-argument constructor derives idade itself, from
 * dataDeNascimento through Utils.getAgeFromDate. placeholderMemberWithGender builds a separate
 * member with randomly picked names and birthplace, an idade of -1 and a generated ObjectID, and
 * reads no field of the instance it is called on.
 */
package com.dravovio.life3.Tipos.TiposTreeView;

import com.dravovio.life3.Utils.Utils;

import java.util.ArrayList;
import java.util.Random;

public class FamilyMember {
    private String gender;
    private String fullName, shortName, lastName;
    private String ObjectID, UserID;
    private String email;
    private String photoUrl;
    private int photoID;
	private int idade;
	private String dataDeNascimento;
    private String localDeNascimento;
    private String localDeResidencia;
	private String masterID;
	private String relationOption, relationType;

	/**
	 * Sets photoID and idade directly and leaves UserID, photoUrl, dataDeNascimento,
	 * localDeResidencia, masterID and the relation fields null.
	 */
	public FamilyMember(String gender, String shortName, String lastName,
			String fullName, String objectID, String email,
			int photoID, int idade, String localDeNascimento) {
		super();
		this.gender = gender;
		this.shortName = shortName;
		this.lastName = lastName;
		this.fullName = fullName;
		ObjectID = objectID;
		this.email = email;
		this.photoID = photoID;
		this.idade = idade;
		this.localDeNascimento = localDeNascimento;
	}
	
	/**
	 * The only constructor that fills masterID, relationOption and relationType; idade is computed
	 * from dataDeNascimento, so what it holds for a null or badly formed date depends on
	 * Utils.getAgeFromDate.
	 */
	public FamilyMember(String gender, String shortName, String lastName,
			String fullName, String objectID, String userID, String photoUrl, String email,
			String dataDeNascimento, String localDeNascimento, String localDeResidencia, String masterID,
			String relationOption, String relationType) {
		super();
		this.gender = gender;
		this.shortName = shortName;
		this.lastName = lastName;
		this.fullName = fullName;
		ObjectID = objectID;
		UserID = userID;
		this.photoUrl = photoUrl;
		this.email = email;
		this.dataDeNascimento = dataDeNascimento;
		this.localDeNascimento = localDeNascimento;
		this.localDeResidencia = localDeResidencia;
		this.masterID = masterID;
		this.relationOption = relationOption;
		this.relationType = relationType;
		this.idade = Utils.getAgeFromDate(dataDeNascimento);
	}
	
	/**
	 * Takes userID and photoUrl in place of photoID, which stays 0; email comes before photoUrl
	 * here, while the fourteen-argument constructor takes photoUrl first, so arguments of the same
	 * String type are easy to swap.
	 */
	public FamilyMember(String gender, String shortName, String lastName,
			String fullName, String objectID, String userID, String email,
			String photoUrl, int idade, String localDeNascimento) {
		super();
		this.gender = gender;
		this.shortName = shortName;
		this.lastName = lastName;
		this.fullName = fullName;
		ObjectID = objectID;
		UserID = userID;
		this.email = email;
		this.photoUrl = photoUrl;
		this.idade = idade;
		this.localDeNascimento = localDeNascimento;
	}

	/**
	 * Leaves every field null or 0; values then come only from the setters.
	 */
	public FamilyMember() {
	}

	public String getRelationOption() {
		return relationOption;
	}

	public void setRelationOption(String relationOption) {
		this.relationOption = relationOption;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getMasterID() {
		return masterID;
	}

	public void setMasterID(String masterID) {
		this.masterID = masterID;
	}

	public String getDataDeNascimento() {
		return dataDeNascimento;
	}

	public void setDataDeNascimento(String dataDeNascimento) {
		this.dataDeNascimento = dataDeNascimento;
	}
	
	/**
	 * Sets only gender; placeholderMemberWithGender starts each placeholder from this constructor.
	 */
	public FamilyMember(String gender){
		this.gender = gender;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getFullName() {
		return fullName;
	}
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getObjectID() {
		return ObjectID;
	}
	public void setObjectID(String objectID) {
		ObjectID = objectID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public int getPhotoID() {
		return photoID;
	}
	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}
	/**
	 * Returns -1 for placeholders and 0 where neither a constructor nor setIdade set it.
	 */
	public int getIdade() {
		return idade;
	}
	public void setIdade(int idade) {
		this.idade = idade;
	}
	public String getLocalDeNascimento() {
		return localDeNascimento;
	}
	public void setLocalDeNascimento(String localDeNascimento) {
		this.localDeNascimento = localDeNascimento;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getLocalDeResidencia() {
		return localDeResidencia;
	}
	public void setLocalDeResidencia(String localDeResidencia) {
		this.localDeResidencia = localDeResidencia;
	}
	/**
	 * Returns a new member and leaves this one untouched, so it can be called on any instance,
	 * even one from the no-argument constructor. A null gender throws NullPointerException at the
	 * equals check below.
	 */
	public FamilyMember placeholderMemberWithGender(String gender){
		FamilyMember fmbr = new FamilyMember(gender);
		fmbr.gender = gender;
		String randString;
		Random rnd = new Random();
		// Six names per gender and six last names; each pick uses the list's own size as the
		// nextInt bound, so adding a name needs no other change.
		ArrayList<String> maleFirstNameList = new ArrayList<String>();
		String male1 = "João", male2 = "Caio", male3 = "Mauro", male4 = "Pedro", male5 = "Gabriel", male6 = "Renato";
		maleFirstNameList.add(male1);
		maleFirstNameList.add(male2);
		maleFirstNameList.add(male3);
		maleFirstNameList.add(male4);
		maleFirstNameList.add(male5);
		maleFirstNameList.add(male6);
		ArrayList<String> femaleFirstNameList = new ArrayList<String>();
		String female1 = "Maria", female2 = "Fernanda", female3 = "Julia", female4 = "Camila", female5 = "Elza", female6 = "Amanda";
		femaleFirstNameList.add(female1);
		femaleFirstNameList.add(female2);
		femaleFirstNameList.add(female3);
		femaleFirstNameList.add(female4);
		femaleFirstNameList.add(female5);
		femaleFirstNameList.add(female6);

		ArrayList<String> lastNameList = new ArrayList<String>();
		String lastName1 = "Oliveira", lastName2 = "Pereira", lastName3 = "Vargas", lastName4 = "Borges", lastName5 = "Souza", lastName6 = "Alves";
		lastNameList.add(lastName1);
		lastNameList.add(lastName2);
		lastNameList.add(lastName3);
		lastNameList.add(lastName4);
		lastNameList.add(lastName5);
		lastNameList.add(lastName6);
		
		// Four birthplaces, so nextInt(4) picks an index from 0 to 3.
		ArrayList<String> localDeNascimentoList = new ArrayList<String>();
		String local1 = "São Paulo - SP", local2 = "Belo Horizonte - MG", local3 = "Rio de Janeiro - RJ", local4 = "Curitiba - PR";
		localDeNascimentoList.add(local1);
		localDeNascimentoList.add(local2);
		localDeNascimentoList.add(local3);
		localDeNascimentoList.add(local4);

		// Only the exact string "Masculino" picks a male name; any other value, such as a
		// different spelling or case, falls to the female list.
		if(gender.equals("Masculino")){
	            // CHOOSE RANDOM MALE NAME
	            randString = maleFirstNameList.get(rnd.nextInt(maleFirstNameList.size()));
	            fmbr.shortName = randString;
	        }else{
	            // CHOOSE RANDOM FEMALE NAME
	            randString = femaleFirstNameList.get(rnd.nextInt(femaleFirstNameList.size()));
	            fmbr.shortName = randString;
	        }

	        // CHOOSE RANDOM LAST NAME
	        randString = lastNameList.get(rnd.nextInt(lastNameList.size()));
	        fmbr.lastName = randString;

	        // Joins the two random picks with one space, so at creation fullName always matches
	        // shortName and lastName.
	        fmbr.fullName = fmbr.shortName + " " + fmbr.lastName;
	        
	     // CHOOSE RANDOM LOCAL DE NASCIMENTO
	        randString = localDeNascimentoList.get(rnd.nextInt(localDeNascimentoList.size()));
	        fmbr.localDeNascimento = randString;

	        // AGE
	        fmbr.idade = -1;

	        // PLACEHOLDER ID
	        Random rand = new Random();
	        // nextInt(100000000) gives 0 to 99999999, so i runs from 1 to 100000000; if it returns
	        // 41, i is 42 and the ObjectID ends in "42".
	        int i = rand.nextInt(100000000) + 1;
	        // The random number makes each placeholder's ObjectID its own.
	        fmbr.ObjectID = "abcnufaanfdsafsdlfa" + i;
	        
	        // EMPTY USERID
	        fmbr.UserID = "";
	        
	        // PLACEHOLDER EMAIL
	        fmbr.email = "email@host.com";

		// In the returned member photoUrl, dataDeNascimento, localDeResidencia, masterID and the
		// relation fields stay null, and photoID stays 0.
		return fmbr;
	}

}
