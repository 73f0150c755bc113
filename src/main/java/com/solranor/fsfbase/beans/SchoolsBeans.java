/*
 * Holds one school entry as read from the school list: strings and int fields passed through
 * without validation. Gson's default name-based mapping fills every field, including ones that
 * have a getter but no setter, whose names such as document_name and use_sms_login must match the
 * JSON keys exactly.
 */
package com.solranor.fsfbase.beans;

public class SchoolsBeans {
    private String cidade;
    private String codigo;
    private String endereco;
    private String nome;
    private String urlPhoto;
    /**
     * No setter exists, so only reflective mapping such as Gson fills this field.
     */
    private String country;
    private int tipoEscola;
    private String urlLojaAndroid;
    private String urlLojaiOS;
    /**
     * document_name, phone_mask_android and phone_max_number have getters but no setters, so Java
     * code can only read them once Gson has filled them.
     */
    private String document_name;
    private String phone_mask_android;
    private String phone_max_number;
    /**
     * Like the other int fields here, this reads 0 when the key is missing from the JSON, because
     * the implicit no-argument constructor leaves ints at zero.
     */
    private int tipoSingleSignOn;
    /**
     * oAuth2URL, oAuth2Type and use_sms_login also have only getters. Their getter names start
     * with a lowercase o, as in getoAuth2URL.
     */
    private String oAuth2URL;
    private int oAuth2Type;
    private int use_sms_login;

    public String getCidade() {
        return cidade;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCountry() {
        return country;
    }

    public String getDocument_name() {
        return document_name;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNome() {
        return nome;
    }

    public String getPhone_mask_android() {
        return phone_mask_android;
    }

    public String getPhone_max_number() {
        return phone_max_number;
    }

    public int getTipoEscola() {
        return tipoEscola;
    }

    public int getTipoSingleSignOn() {
        return tipoSingleSignOn;
    }

    public String getUrlLojaAndroid() {
        return urlLojaAndroid;
    }

    public String getUrlLojaiOS() {
        return urlLojaiOS;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public int getUse_sms_login() {
        return use_sms_login;
    }

    public int getoAuth2Type() {
        return oAuth2Type;
    }

    public String getoAuth2URL() {
        return oAuth2URL;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTipoEscola(int tipoEscola) {
        this.tipoEscola = tipoEscola;
    }

    public void setTipoSingleSignOn(int tipoSingleSignOn) {
        this.tipoSingleSignOn = tipoSingleSignOn;
    }

    public void setUrlLojaAndroid(String urlLojaAndroid) {
        this.urlLojaAndroid = urlLojaAndroid;
    }

    public void setUrlLojaiOS(String urlLojaiOS) {
        this.urlLojaiOS = urlLojaiOS;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }
}
