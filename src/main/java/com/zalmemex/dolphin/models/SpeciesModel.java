/*
 * Plain holder for one species entry: numeric id, common and scientific names, species type and a
 * pic string. The single constructor sets all of them, and each is exposed both as a public field
 * and through a getter and setter. Unlike the other models, it has no Gson-annotated data field.
 */
package com.zalmemex.dolphin.models;

public class SpeciesModel {
    public int species_id;
    /**
     * pic is stored exactly as given; nothing here checks or loads it.
     */
    public String common_name, scientific_name, species_type, pic;

    public int getSpecies_id() {
        return species_id;
    }

    public void setSpecies_id(int species_id) {
        this.species_id = species_id;
    }

    public String getCommon_name() {
        return common_name;
    }

    public void setCommon_name(String common_name) {
        this.common_name = common_name;
    }

    public String getScientific_name() {
        return scientific_name;
    }

    public void setScientific_name(String scientific_name) {
        this.scientific_name = scientific_name;
    }

    public String getSpecies_type() {
        return species_type;
    }

    public void setSpecies_type(String species_type) {
        this.species_type = species_type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public SpeciesModel(int species_id, String common_name, String scientific_name, String species_type, String pic) {
        this.species_id = species_id;
        this.common_name = common_name;
        this.scientific_name = scientific_name;
        this.species_type = species_type;
        this.pic = pic;
    }
}
