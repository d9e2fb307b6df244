package ai.h2o.vis.models;

/**
 * One computed graphic: the JSON text that RequestHandler sends back.
 */
public class VisualizationV3 {
    /**
     * Holds the whole JSON document as one string, not a parsed tree.
     */
    public String output;
}
