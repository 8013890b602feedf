package com.telvizo.genepanel.entities;

/**
 * An analysis method of the larger program; its parameters are copied into new templates.
 */
public class AnalysisMethod extends AbstractGPREntity {
}
