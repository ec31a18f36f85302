/*
 * Converts points between three pixel spaces: layout, canvas (layout shifted by the offset ZC
 * passed on each call) and graph (layout x, with y flipped so it counts up from the bottom of
 * layoutPerCanvas). Each method returns a new Coordinata, uses only xP and yP, and reads the
 * layout height on each call.
 */
package com.obnevel.paperrace2;

import android.widget.LinearLayout;

public class ConvertiCoordinate {
    LinearLayout layoutPerCanvas;

    public ConvertiCoordinate(LinearLayout layoutPerCanvas) {
        this.layoutPerCanvas=layoutPerCanvas;
    }

    public Coordinata fromCanvasToLayout(Coordinata coordinataCanvas, Coordinata ZC){
        Coordinata coordinataLayout = new Coordinata();
        coordinataLayout.xP=(ZC.xP+coordinataCanvas.xP);
        coordinataLayout.yP=(coordinataCanvas.yP+ZC.yP);
        return coordinataLayout;
    }

    /**
     * Example with height 1000 and ZC (50,30): canvas (100,200) gives graph (150,770), and
     * fromGraphToCanvas maps that back to (100,200).
     */
    public Coordinata fromCanvasToGraph(Coordinata coordinataCanvas, Coordinata ZC){
        Coordinata coordinataGraph = new Coordinata();
        coordinataGraph.xP=(coordinataCanvas.xP+ZC.xP);
        coordinataGraph.yP=(layoutPerCanvas.getHeight()-(coordinataCanvas.yP+ZC.yP));
        return coordinataGraph;
    }

    public Coordinata fromGraphToLayout(Coordinata coordinataGraph){
        Coordinata coordinataLayout = new Coordinata();
        coordinataLayout.xP=(coordinataGraph.xP);
        coordinataLayout.yP=(layoutPerCanvas.getHeight()-coordinataGraph.yP);
        return coordinataLayout;
    }

    public Coordinata fromGraphToCanvas(Coordinata coordinataGraph,Coordinata ZC){
        Coordinata coordinataCanvas = new Coordinata();
        coordinataCanvas.xP=(coordinataGraph.xP-ZC.xP);
        coordinataCanvas.yP=(layoutPerCanvas.getHeight()-(coordinataGraph.yP+ZC.yP));
        return coordinataCanvas;
    }

    public Coordinata fromLayoutToGraph(Coordinata coordinataLayout){
        Coordinata coordinataGraph = new Coordinata();
        coordinataGraph.xP=(coordinataLayout.xP);
        coordinataGraph.yP=(layoutPerCanvas.getHeight()-coordinataLayout.yP);
        return coordinataGraph;
    }

    public Coordinata fromLayoutToCanvas(Coordinata coordinataLayout,Coordinata ZC){
        Coordinata coordinataCanvas = new Coordinata();
        coordinataCanvas.xP=(coordinataLayout.xP-ZC.xP);
        coordinataCanvas.yP=(coordinataLayout.yP-ZC.yP);
        return coordinataCanvas;
    }



}
