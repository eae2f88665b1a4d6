#!/usr/bin/python3
"""Stand-in ONNX models for tests and the stub server (not real trained models).

Made with Debian's python3-onnx (`/usr/bin/python3 stubs/models/make_models.py`), opset 13:

- stub_detector.onnx  input "images" [1,3,640,640] (0..1, letterboxed, as ImagePreprocessor.toTensor01)
                      output "output0" [1,5,8] in the YOLOv8 layout [1,4+C,N] that
                      OnnxInference.predictDetect parses (C = 1 class, N = 8 boxes, cx/cy/w/h in
                      input pixels). Box 0 follows the bright pixels of the frame: a pixel counts
                      as bright by clip((mean(r,g,b) - 0.7) * 10, 0, 1); the box centre is the
                      mean of the bright pixels and its size sqrt(12 * variance) per axis (exact
                      for a bright rectangle); its score is clip(bright pixels / 2000, 0, 0.95).
                      Boxes 1..7 are empty (score 0). A dark or grey (letterbox 114) frame gives
                      no box above 0.
- stub_classifier.onnx input "input" [1,3,224,224] (ImageNet-normalised, as ImagePreprocessor.toTensor)
                      output "probs" [1,2] (softmax): class 0 = bright object present,
                      class 1 = none. logit0 = (bright fraction - 0.05) * 40, logit1 = 0, so the
                      probability grows with the bright share of the picture (0 -> 0.12, 11% -> 0.92).
"""
import os
import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

HERE = os.path.dirname(os.path.abspath(__file__))


def const(name, arr):
    return helper.make_node("Constant", [], [name], value=numpy_helper.from_array(np.asarray(arr), name + "_v"))


def bright_mask(nodes, src, prefix):
    """mean over channels -> clip((b - 0.7) * 10, 0, 1), shape [1,1,H,W]."""
    nodes += [
        helper.make_node("ReduceMean", [src], [prefix + "b"], axes=[1], keepdims=1),
        const(prefix + "c07", np.float32(0.7)),
        const(prefix + "c10", np.float32(10.0)),
        const(prefix + "c0", np.float32(0.0)),
        const(prefix + "c1", np.float32(1.0)),
        helper.make_node("Sub", [prefix + "b", prefix + "c07"], [prefix + "bs"]),
        helper.make_node("Mul", [prefix + "bs", prefix + "c10"], [prefix + "bm"]),
        helper.make_node("Clip", [prefix + "bm", prefix + "c0", prefix + "c1"], [prefix + "m"]),
    ]
    return prefix + "m"


def detector():
    size = 640
    nodes = []
    m = bright_mask(nodes, "images", "")
    xs = (np.arange(size, dtype=np.float32) + 0.5)
    nodes += [
        const("gx", xs.reshape(1, 1, 1, size)),
        const("gy", xs.reshape(1, 1, size, 1)),
        const("eps", np.float32(1e-6)),
        const("twelve", np.float32(12.0)),
        const("norm", np.float32(1.0 / 2000.0)),
        const("cmax", np.float32(0.95)),
        const("shape1", np.array([1], dtype=np.int64)),
        const("shape3", np.array([1, 5, 1], dtype=np.int64)),
        const("zeros", np.zeros((1, 5, 7), dtype=np.float32)),
        helper.make_node("ReduceSum", [m], ["mass"], keepdims=0),
        helper.make_node("Add", ["mass", "eps"], ["mass_e"]),
    ]
    for axis, g in (("x", "gx"), ("y", "gy")):
        nodes += [
            helper.make_node("Mul", [m, g], ["m" + axis]),
            helper.make_node("ReduceSum", ["m" + axis], ["s" + axis], keepdims=0),
            helper.make_node("Div", ["s" + axis, "mass_e"], ["c" + axis]),
            helper.make_node("Mul", [g, g], [g + "2"]),
            helper.make_node("Mul", [m, g + "2"], ["m" + axis + "2"]),
            helper.make_node("ReduceSum", ["m" + axis + "2"], ["s" + axis + "2"], keepdims=0),
            helper.make_node("Div", ["s" + axis + "2", "mass_e"], ["e" + axis + "2"]),
            helper.make_node("Mul", ["c" + axis, "c" + axis], ["c" + axis + "sq"]),
            helper.make_node("Sub", ["e" + axis + "2", "c" + axis + "sq"], ["v" + axis]),
            helper.make_node("Relu", ["v" + axis], ["vr" + axis]),
            helper.make_node("Mul", ["vr" + axis, "twelve"], ["v12" + axis]),
            helper.make_node("Sqrt", ["v12" + axis], ["size" + axis]),
        ]
    nodes += [
        helper.make_node("Mul", ["mass", "norm"], ["score_raw"]),
        helper.make_node("Clip", ["score_raw", "c0", "cmax"], ["score"]),
    ]
    parts = ["cx", "cy", "sizex", "sizey", "score"]
    for p in parts:
        nodes.append(helper.make_node("Reshape", [p, "shape1"], [p + "_1"]))
    nodes += [
        helper.make_node("Concat", [p + "_1" for p in parts], ["box"], axis=0),
        helper.make_node("Reshape", ["box", "shape3"], ["box3"]),
        helper.make_node("Concat", ["box3", "zeros"], ["output0"], axis=2),
    ]
    graph = helper.make_graph(
        nodes, "stub_detector",
        [helper.make_tensor_value_info("images", TensorProto.FLOAT, [1, 3, size, size])],
        [helper.make_tensor_value_info("output0", TensorProto.FLOAT, [1, 5, 8])],
    )
    return graph


def classifier():
    size = 224
    nodes = [
        const("std", np.array([0.229, 0.224, 0.225], dtype=np.float32).reshape(1, 3, 1, 1)),
        const("mean", np.array([0.485, 0.456, 0.406], dtype=np.float32).reshape(1, 3, 1, 1)),
        helper.make_node("Mul", ["input", "std"], ["xs"]),
        helper.make_node("Add", ["xs", "mean"], ["rgb"]),
    ]
    m = bright_mask(nodes, "rgb", "")
    nodes += [
        helper.make_node("ReduceMean", [m], ["frac"], keepdims=0),
        const("t", np.float32(0.05)),
        const("k", np.float32(40.0)),
        const("shape11", np.array([1, 1], dtype=np.int64)),
        const("zero11", np.zeros((1, 1), dtype=np.float32)),
        helper.make_node("Sub", ["frac", "t"], ["fs"]),
        helper.make_node("Mul", ["fs", "k"], ["logit0"]),
        helper.make_node("Reshape", ["logit0", "shape11"], ["l0"]),
        helper.make_node("Concat", ["l0", "zero11"], ["logits"], axis=1),
        helper.make_node("Softmax", ["logits"], ["probs"], axis=1),
    ]
    graph = helper.make_graph(
        nodes, "stub_classifier",
        [helper.make_tensor_value_info("input", TensorProto.FLOAT, [1, 3, size, size])],
        [helper.make_tensor_value_info("probs", TensorProto.FLOAT, [1, 2])],
    )
    return graph


def save(graph, name):
    model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)], producer_name="torrazo-stub")
    model.ir_version = 7
    onnx.checker.check_model(model)
    path = os.path.join(HERE, name)
    onnx.save(model, path)
    print(path, os.path.getsize(path), "bytes")


if __name__ == "__main__":
    save(detector(), "stub_detector.onnx")
    save(classifier(), "stub_classifier.onnx")
