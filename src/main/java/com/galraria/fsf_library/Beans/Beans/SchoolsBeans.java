/*
 * Plain data holder for a school entry: seven String fields and two int fields, each with a getter
 * and a setter that store and return the value unchanged. Nothing is validated or derived, so
 * unset strings read as null and unset ints as 0.
 */
package com.galraria.fsf_library.Beans.Beans;

public class SchoolsBeans {

    private String nome, cidade, codigo,endereco,urlLojaiOS,urlLojaAndroid,urlPhoto;
    /**
     * tipoEscola and tipoSingleSignOn are raw ints with no range check or mapping in this class.
     */
    private int tipoEscola,tipoSingleSignOn;

    public String getCidade() {
        return cidade;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public int getTipoEscola() {
        return tipoEscola;
    }

    public int getTipoSingleSignOn() {
        return tipoSingleSignOn;
    }

    public String getEndereco() {
        return endereco;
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
