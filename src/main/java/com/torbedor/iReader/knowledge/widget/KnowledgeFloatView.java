package com.torbedor.iReader.knowledge.widget;

public class KnowledgeFloatView {
}
