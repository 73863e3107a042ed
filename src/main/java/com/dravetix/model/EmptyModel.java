package com.dravetix.model;

/**
 * Data of an answer that carries none.
 */
public class EmptyModel {
}
