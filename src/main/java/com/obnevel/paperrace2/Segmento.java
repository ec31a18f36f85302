package com.obnevel.paperrace2;

//Segmento tra due coordinate, con il suo tipo
public class Segmento
{
    public Coordinata punto1, punto2;
    public int tipoSegmento;

    /**
     * The empty constructor leaves both points null and tipoSegmento at zero.
     */
    public Segmento()
    {}

    public Segmento(Coordinata punto1, Coordinata punto2, int tipoSegmento)
    {
        this.punto1 = punto1;
        this.punto2 = punto2;
        this.tipoSegmento = tipoSegmento;
    }
}
