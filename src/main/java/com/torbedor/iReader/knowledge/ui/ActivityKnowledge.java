package com.torbedor.iReader.knowledge.ui;

public class ActivityKnowledge {
}
